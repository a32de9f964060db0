package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.ui.editor.HtmlEditor;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.PositionStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single frame of a play. A frame consists of the court information (court
 * type, etc), a text description, and a list of stencils in the frame.
 * 
 */
@SuppressWarnings("serial")
public class Frame extends ArrayList<Stencil> {
	/**
	 * The default description for a frame.
	 */
	public static final String DEFAULT_DESCRIPTION = "Double-click here to edit\nFrame Description";

	/**
	 * The default description for a frame in HTML.
	 */
	public static final String DEFAULT_DESCRIPTION_HTML = "<html>\n  <head>\n    \n  </head>\n  <body>\n" +
			"    <p style=\"margin-top: 0in; margin-right: 0in; margin-left: 0in; margin-bottom: 0in\">\n" +
			"      Double-click here to edit\n    </p>\n" +
			"    <p style=\"margin-top: 0in; margin-right: 0in; margin-left: 0in; margin-bottom: 0in\">\n" +
			"      Frame Description\n    </p>\n  </body>\n</html>";

	private Play play;
	private String label = "";
	/**
	 * When non-null and different from the default label, the custom label takes precedence over
	 * the default label in getLabel.
	 */
	private String customLabel = null;
	private String description = "";
	/**
	 * Null for frames built without a court, and left null by the copy constructor when the source
	 * frame has none. It is used only when the sport keeps a court per frame.
	 */
	private Court court = null;

	/**
	 * Constructs a new <code>Frame</code> for the given <code>Play</code>.
	 * 
	 * @param play
	 *            the <code>Play</code> this <code>Frame</code> is in.
	 */
	public Frame(Play play) {
		super();
		this.play = play;
	}

	public Frame(Play play, Court newCourt) {
		super();
		this.play = play;
		court = newCourt;
	}

	/**
	 * Copy constructor that copies the stencils.
	 * 
	 * @param play
	 *            the new play this frame belongs to.
	 * @param frame
	 *            the frame to copy.
	 */
	public Frame(Play play, Frame frame) {
		super();
		this.play = play;
		for (Stencil s : frame) {
			// copy the stencils
			this.add(s.copy());
		}
		// The custom label is not copied, so a copied frame shows its default label until a custom
		// one is set again.
		this.label = frame.label;
		this.description = frame.description;
		if (frame.court != null) {
			this.court = frame.court.copy();
		}
	}

	/**
	 * Adds the given stencil to this <code>Frame</code> and sorts each of the
	 * stencils by z-order.
	 * 
	 * @param s
	 *            the stencil to add.
	 */
	public boolean add(Stencil s) {
		// Every addition re-sorts the whole list, so the list order is always the z-order that
		// render and getStencilAt depend on.
		super.add(s);
		sortStencils();
		return true;
	}

	/**
	 * Sorts the stencils based on z-order.
	 */
	private void sortStencils() {
		Collections.sort(this);
	}

	/**
	 * Moves the given stencils to the end of the list.
	 * 
	 * @param selectedStencils
	 *            the selected stencils whose z-order will change.
	 */
	public void sendToFront(Stencil[] selectedStencils) {
		for (Stencil stencil : selectedStencils) {
			// get the stencil from the list and move it to the end
			this.remove(stencil);
			// The stencil goes to the end through super.add, which does not sort. The sort that
			// follows then decides the final position, so a stencil only stays last among stencils
			// that compare equal to it.
			super.add(stencil);
			sortStencils();
		}
	}

	/**
	 * Moves the given stencils to the beginning of the list.
	 * 
	 * @param selectedStencils
	 *            the selected stencils whose z-order will change.
	 */
	public void sendToBack(Stencil[] selectedStencils) {
		for (Stencil stencil : selectedStencils) {
			// get the stencil from the list and move it to the front
			this.remove(stencil);
			// Inserting at index 0 only survives the sort when the stencil compares equal to the
			// ones ahead of it, since the sort is stable.
			super.add(0, stencil);
			sortStencils();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		// Frames are compared by identity. Two frames holding the same stencils are still
		// distinct, so remove and indexOf on a list of frames find the exact instance.
		return this == o;
	}

	/**
	 * Gets the court for this frame. If the sport uses a court per frame this
	 * frame's own court is returned, otherwise the play court.
	 * 
	 * @return the frame or play <code>Court</code>.
	 */
	public Court getCourt() {
		// The sport is looked up through the play's project, while setCourt checks the current
		// sport module. The two can differ if a frame belongs to a project of another sport.
		return SportFeatureSelector.getModuleForSport(this.getPlay()
				.getProject().getSport()).isCourtPerFrame() ? court : play
				.getCourt();
	}

	/**
	 * Gets the court stored in this frame, which may be <code>null</code>.
	 * 
	 * @return the frame's own <code>Court</code>.
	 */
	public Court getActualCourt() {
		return court;
	}

	/**
	 * Sets the court for this frame, or for the whole play if the sport does
	 * not use a court per frame.
	 * 
	 * @param court
	 *            the new court to set.
	 */
	public void setCourt(Court court) {
		// When the sport shares one court across the play, this call replaces the court for every
		// frame in the play, not just this one.
		if (SportModule.getCurrent().isCourtPerFrame()) {
			this.court = court;
		} else {
			play.setCourt(court);
		}
	}

	/**
	 * Gets the play this frame is in.
	 * 
	 * @return the play of this frame.
	 */
	public Play getPlay() {
		return play;
	}

	/**
	 * Sets the play this frame is in.
	 * 
	 * @param play
	 *            the play to set.
	 */
	protected void setPlay(Play play) {
		this.play = play;
	}

	/**
	 * Gets the label of this frame.
	 * 
	 * @return the frame label.
	 */
	public String getLabel() {
		return customLabel == null ? label : customLabel;
	}

	/**
	 * Sets the label of this frame.
	 * 
	 * @param label
	 *            the frame label to set.
	 */
	public void setDefaultLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the custom label of this frame if it has one.
	 * 
	 * @return the custom frame label.
	 */
	public String getCustomLabel() {
		return customLabel;
	}

	/**
	 * Sets the custom label of this frame.
	 * 
	 * @param customLabel
	 *            the custom frame label to set.
	 */
	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
		// An empty custom label, or one equal to the default label, is stored as null so that
		// getLabel falls back to the default. A null argument is also kept as null.
		if ("".equals(customLabel) || label.equals(customLabel)) {
			this.customLabel = null;
		}
	}

	/**
	 * Gets the text description of this frame.
	 * 
	 * @return the frame description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the text description of this frame.
	 * 
	 * @param description
	 *            the description to set.
	 */
	public void setDescription(String description) {
		// A null description is refused here because containsText and other readers use the
		// description without a null check.
		if (description == null) {
			throw new NullPointerException();
		}
		this.description = description;
	}

	/**
	 * Renders this frame. Renders the court for this frame then goes through
	 * each stencil in the frame and renders it.
	 * 
	 * @param g
	 *            the graphics context to render to.
	 * @param rp
	 *            the set of hints to use while rendering.
	 */
	public void render(Graphics2D g, RenderProperties rp) {
		// The court is drawn first so that the stencils, drawn afterwards in z-order, paint over
		// it.
		getCourt().render(g, rp, true);

		// go through each stencil and render it
		for (Stencil stencil : this) {
			stencil.renderImpl(g, rp);
		}
	}

	/**
	 * Gets the top most stencil that intersects the given rectangle.
	 * 
	 * @param r
	 *            the bounding area.
	 * @return the stencil at the given location. If <code>null</code> then no
	 *         stencil was at the given location.
	 */
	public Stencil getStencilAt(Rectangle2D r) {
		// The list of stencils is sorted so that things that appear on top are
		// later in
		// the list. Therefore, you want to start at the end of the list and
		// work you
		// way backwards. The first stencil it intersects is the one on top, so
		// no other
		// stencil can occupy the same space.
		for (int index = size() - 1; index >= 0; --index) {
			Stencil s = get(index);

			// This call throws if getCourt() returns null, for example in a per-frame sport where
			// this frame was never given a court.
			if (s.intersects(r, getCourt().getOrientation())) {
				return s;
			}
		}

		return null;
	}

	/**
	 * Gets the player with the ball.
	 * 
	 * @return the player with the ball.
	 * @throws IllegalStateException
	 *             if there is not one and only one player with the ball -- that
	 *             is, if there is an error in the value of the framing.
	 */
	public PlayerStencil getPlayerWithBall() throws IllegalStateException {
		// Each explicitly marked player counts once. Each ball whose nearest player is not already
		// marked counts once more. For example, one marked player plus a loose ball near another
		// player gives a count of 2, which throws.
		PlayerStencil player = null;
		int count = 0;

		for (Stencil s : this) {
			// get the player marked as the player with the ball
			if (s.isPlayerWithBall()) {
				player = (PlayerStencil) s;
				count++;
			} else {
				// get the closest player to the ball
				if (s instanceof BallStencil
						|| (s instanceof SVGStencil && ((SVGStencil) s).isBall())) {
					// Each ball resolves to its nearest player from getPlayers, so with no players
					// toPlayer may be null and that ball is not counted.
					PlayerStencil toPlayer = FastBuildAction.getPlayerClosestTo(
							s.getStart(), getPlayers());
					// make sure there is no player with the ball
					if (toPlayer != null && !((Stencil) toPlayer).isPlayerWithBall()) {
						player = toPlayer;
						count++;
					}
				}
			}
		}

		if (count != 1) {
			throw new IllegalStateException(
					"There must be exactly one player with the ball.");
		}
		return player;
	}

	/**
	 * Gets the list of all the players in this frame.
	 * 
	 * @return the list of all the players in the frame.
	 */
	public ArrayList<PlayerStencil> getPlayers() {
		ArrayList<PlayerStencil> players = new ArrayList<PlayerStencil>();

		for (Stencil s : this) {
			// The cast relies on isPlayer() being true only for PlayerStencil instances.
			if (s.isPlayer()) {
				players.add((PlayerStencil) s);
			}
		}

		return players;
	}

	/**
	 * Gets the list of all the positions in this frame.
	 * 
	 * @return the list of all the positions in the frame.
	 */
	public ArrayList<PositionStencil> getPositions() {
		ArrayList<PositionStencil> positions = new ArrayList<PositionStencil>();

		for (Stencil s : this) {
			if (s instanceof PositionStencil) {
				positions.add((PositionStencil) s);
			}
		}
		return positions;
	}

	/**
	 * Gets the list of all passes in the frame.
	 * 
	 * @return the passes in this frame.
	 */
	public ArrayList<Stencil> getPasses() {
		ArrayList<Stencil> passes = new ArrayList<Stencil>();

		for (Stencil s : this) {
			if (s.isPass()) {
				passes.add(s);
			}
		}

		return passes;
	}

	/**
	 * Gets the list of all cuts in the frame.
	 * 
	 * @return the cuts in this frame.
	 */
	public ArrayList<Stencil> getCuts() {
		ArrayList<Stencil> cuts = new ArrayList<Stencil>();

		for (Stencil s : this) {
			if (s.isCut()) {
				cuts.add(s);
			}
		}

		return cuts;
	}

	/**
	 * Gets the list of all screens in the frame.
	 * 
	 * @return the screens in this frame.
	 */
	public ArrayList<Stencil> getScreens() {
		ArrayList<Stencil> screens = new ArrayList<Stencil>();

		for (Stencil s : this) {
			if (s.isScreen()) {
				screens.add(s);
			}
		}

		return screens;
	}

	/**
	 * Gets the list of all dribbles in the frame.
	 * 
	 * @return the dribbles in this frame.
	 */
	public ArrayList<Stencil> getDribbles() {
		ArrayList<Stencil> dribbles = new ArrayList<Stencil>();

		for (Stencil s : this) {
			if (s.isDribble()) {
				dribbles.add(s);
			}
		}

		return dribbles;
	}

	/**
	 * Gets the list of all routes in the frame.
	 * 
	 * @return the routes in this frame.
	 */
	public List<Stencil> getRoutes() {
		List<Stencil> routes = new ArrayList<Stencil>();

		for (Stencil s : this) {
			if (s.isRoute()) {
				routes.add(s);
			}
		}

		return routes;
	}

	/**
	 * Checks to see if this frame contains the given piece of text.
	 * 
	 * @param text
	 *            the text to search for.
	 * @return <code>true</code> if the text is found, <code>false</code>
	 *         otherwise.
	 */
	public boolean containsText(String text) {
		// all lower case for case insensitive checking
		text = text.toLowerCase();

		// check the description
		if (HtmlEditor.makePlainText(description).toLowerCase().contains(text)) {
			return true;
		}

		// check all the stencils
		for (Stencil s : this) {
			if (s.containsText(text)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks to see if a player is off the edge of the court in this frame.
	 * 
	 * @return true if a player is off of the court, false otherwise.
	 */
	public boolean hasOutOfBoundsPlayers() {
		for (Stencil s : this) {
			// Only basketball player stencils are checked. Other player stencils are never
			// reported as out of bounds.
			if (s instanceof BasketballPlayerStencil) {
				if (!getCourt().getSubCourtRectangle().contains(
						((BasketballPlayerStencil) s).getPoint())) {
					return true;
				}
			}
		}
		return false;
	}
}
