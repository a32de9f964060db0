package com.wellarel.fastdraw.actions;

import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.SVGStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Automatically build a frame based on a previous frame, by
 * inserting a new frame after the given frame and copying
 * the players and movers from the old frame to the new
 * frame and moving the players based on the movements of
 * the source frame.
 * <p/>
 * The general algorithm is to assume the player is closest to
 * same mover they should be doing, that the player and the pass
 * with which they are associated are in close proximity to each
 * other.
 */
public class FastBuildAction extends Action {

	/**
	 * The source frame is set only after every precondition and dialog in the constructor passes;
	 * it stays null otherwise, and doAction then does nothing.
	 */
	Frame src;

	Frame dest;

	/**
	 * Radius, in court units, within which a player counts as being at a mover's start or end; any
	 * sport not listed falls back to the basketball value of 6.
	 */
	public static double getProximity() {
		switch(Project.getCurrent().getSport()) {
			case BASKETBALL:
				return 6;
			case VOLLEYBALL:
				return 4;
			case LACROSSE:
				return 15;
			case SOCCER:
				return 15;
			case HOCKEY:
				return 15;
		}
		return 6;
	}

	public FastBuildAction(Frame src) {
		Play play = src.getPlay();

		if (src.isEmpty()) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
										  "The Frame is empty. You cannot FastBuild from an empty Frame.", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Fails if no single player has the ball
		try {
			src.getPlayerWithBall();

		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), e.getMessage(), "FastBuild", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Registers the play with the restore manager before any frame is added, inserted or
		// cleared below, so those changes can be restored.
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingPlay(play);

		// Index of the frame just after src. If src is the last frame, the loop adds a single
		// frame so that index becomes valid.
		int i = play.indexOf(src) + 1;

		// If there's no frame after src, add one now
		while (i >= play.size()) {
			// The new frame gets its own copy of the court only when the sport keeps a court per
			// frame.
			play.add( new Frame(play, SportModule.getCurrent().isCourtPerFrame() ? src.getCourt().copy() : null));
		}

		// The frame we're going to build
		dest = play.get(i);

		// If it's not empty, ask if they want to insert a new frame or overwrite the
		// next frame
		if (!dest.isEmpty()) {
			int n = JOptionPane.showOptionDialog(FastDrawGUI.getUI().getFrame(),
												 "The next frame is not empty. Do you want to insert a new frame or overwrite the next frame?", "FastDraw",
												 JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Insert", "Overwrite", "Cancel"}, null);

			// Any other result, including closing the dialog (-1), cancels and leaves src null.
			switch(n) {
				case 0: // Insert new frame
					dest = play.insert(i);
					break;
				case 1:
					dest.clear();
					break;
				default:
					return;
			}
		}

		// Save src, stays null if FastBuild is not applicable
		this.src = src;
	}

	@Override
	protected void doAction() {
		// FastBuild is not applicable
		if (src == null) {
			return;
		}

		Play play = src.getPlay();

		// Clear the destination, just to be sure
		dest.clear();
		// The destination starts as a full copy of src. Players are then moved on these copies, so
		// src keeps its positions.
		for (Stencil stz : src) {
			dest.add(stz.copy());
		}

		// Never copy the description
		dest.setDescription("");

		// A failure while assigning the ball only shows a message. The frame is still marked
		// modified and refreshed, so the moves already made remain.
		try {
			// Sport-specific logic
			switch(Project.getCurrent().getSport()) {
				case BASKETBALL:
					buildBasketball(dest);
					break;
				case VOLLEYBALL:
				case LACROSSE:
				case SOCCER:
				case HOCKEY:
					buildSoccer(dest);
					break;
			}
		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), e.getMessage(), "FastDraw", JOptionPane.INFORMATION_MESSAGE);
		}

		play.setModified();
		FastDrawGUI.currentPlayEditor().update();
		FastDrawGUI.currentPlayEditor().requestFocus(dest);
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// Basketball, generic

	private void buildBasketball(Frame dest) {
		// All the players on offense
		ArrayList<PlayerStencil> offense = dest.getPlayers();

		// Movements
		ArrayList<Stencil> dribbles = dest.getDribbles();
		ArrayList<Stencil> passes = dest.getPasses();
		ArrayList<Stencil> cuts = dest.getCuts();
		ArrayList<Stencil> screens = dest.getScreens();

		// The player with the ball
		PlayerStencil playerWithBall = null;

		// Fetched for the same precondition the constructor checks; an IllegalStateException from
		// here reaches the handler in doAction.
		playerWithBall = dest.getPlayerWithBall();

		// Players moved (safety for the future, in case there are more than one
		// mover per player)
		ArrayList<PlayerStencil> screenPlayers = new ArrayList<PlayerStencil>();
		ArrayList<PlayerStencil> cutPlayers = new ArrayList<PlayerStencil>();
		ArrayList<PlayerStencil> dribblePlayers = new ArrayList<PlayerStencil>();

		// Misc movers
		ArrayList<Stencil> defense = new ArrayList<Stencil>();
		// Starts with every non-pass mover. Each one matched below is removed, so only unmatched
		// movers are left for the final pass.
		defense.addAll(dribbles);
		defense.addAll(cuts);

		defense.addAll(screens);

		// Check for screens
		for (Stencil mover : screens) {
			// Find the player closest to the start of the screen
			PlayerStencil player = getPlayerClosestToStartOf(mover, offense);

			// Something went wrong
			if (player == null) {
				continue;
			}

			screenPlayers.add(player);
			// Removing the matched player means each player takes at most one screen, cut or
			// dribble. Screens are matched first, so they claim their players before cuts and
			// dribbles do.
			offense.remove(player);

			// Moving the player is enough
			movePlayerToEndOf(player, mover);

			defense.remove(mover);
		}

		// Check for cuts
		for (Stencil mover : cuts) {
			// Find the player closest to the start of the cut
			PlayerStencil player = getPlayerClosestToStartOf(mover, offense);

			// Something went wrong
			if (player == null) {
				continue;
			}

			cutPlayers.add(player);
			offense.remove(player);

			// Moving the player is enough
			movePlayerToEndOf(player, mover);

			defense.remove(mover);
		}

		// Check for dribbles
		for (Stencil mover : dribbles) {
			// Find the player closest to the start of the dribble
			PlayerStencil player = getPlayerClosestToStartOf(mover, offense);

			// Something went wrong
			if (player == null) {
				continue;
			}

			dribblePlayers.add(player);
			offense.remove(player);

			// Moving the player is enough
			movePlayerToEndOf(player, mover);

			defense.remove(mover);
		}

		// Remaining movers, post-screens, cuts and dribbles
		offense = dest.getPlayers();
		for (Stencil mover : defense) {
			// Find the player closest to the start of the mover
			PlayerStencil player = getPlayerClosestToStartOf(mover, offense);

			// Something went wrong
			if (player == null) {
				continue;
			}
			movePlayerToEndOf(player, mover);
		}

		// Now, look for ball passes
		Point2D pp = null;

		// Follow passes that start near the end of the previous one
		for (Stencil mover : passes) {
			// Ball path: the first pass sets the start. A later pass is followed only if it begins
			// within proximity of the current end, so a pass from elsewhere is ignored. Example:
			// an end at (10,10) and a next start at (13,14) are 5 apart, and 5 < 6 continues the
			// chain for basketball.
			if (pp == null || pp.distance(mover.getStart()) < getProximity()) {
				pp = mover.getEnd();
			}
		}

		// Follow dribbles that start near the last ball position
		for (Stencil mover : dribbles) {
			// Dribbles can extend the chain after the last pass. If there were no passes, the
			// first dribble starts it.
			if (pp == null || pp.distance(mover.getStart()) < getProximity()) {
				pp = mover.getEnd();
			}
		}

		// Last end point
		if (pp != null) {
			// Players have already been moved to their mover ends, so the search finds whoever
			// arrives at the final ball point.
			PlayerStencil pot = getPlayerClosestTo(pp, offense);

			if (pot != null) {
				givePlayerTheBall(pot, dest);
			}
		}

		// Remove the old movement arrows (but keep players and misc stencils)
		for (int i = dest.size() - 1; i >= 0; i--) {
			Stencil stz = dest.get(i);
			// If it's not a player or misc stencil, remove
			if (!stz.isPlayer() && !stz.isMisc()) {
				dest.remove(i);
				continue;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// Volleyball, lacrosse, soccer and hockey

	private void buildSoccer(Frame dest) {
		// All the players on offense
		ArrayList<PlayerStencil> players = dest.getPlayers();

		// Movements
		ArrayList<Stencil> dribbles = dest.getDribbles();
		ArrayList<Stencil> passes = dest.getPasses();
		ArrayList<Stencil> cuts = dest.getCuts();

		// The player with the ball
		PlayerStencil playerWithBall = null;

		ArrayList<PlayerStencil> players2 = new ArrayList<PlayerStencil>();

		// Players moved (safety for the future, in case there are more than one
		// mover per player)
		ArrayList<PlayerStencil> cutPlayers = new ArrayList<PlayerStencil>();
		ArrayList<PlayerStencil> dribblePlayers = new ArrayList<PlayerStencil>();

		// Misc movers
		ArrayList<Stencil> defense = new ArrayList<Stencil>();
		defense.addAll(dribbles);
		defense.addAll(cuts);

		// Check for cuts
		for (Stencil mover : cuts) {
			// Find the player closest to the start of the cut
			PlayerStencil player = getPlayerClosestToStartOf(mover, players);

			// Something went wrong
			if (player == null) {
				continue;
			}

			cutPlayers.add(player);
			players.remove(player);

			// Moving the player is enough
			movePlayerToEndOf(player, mover);

			defense.remove(mover);
		}

		// Check for dribbles
		for (Stencil mover : dribbles) {
			// Find the player closest to the start of the dribble
			PlayerStencil player = getPlayerClosestToStartOf(mover, players);

			// Something went wrong
			if (player == null) {
				continue;
			}

			dribblePlayers.add(player);
			players.remove(player);

			// Moving the player is enough
			movePlayerToEndOf(player, mover);

			// Unlike basketball, a dribbler takes the ball right away, and a later pass chain can
			// then move it to another player.
			defense.remove(mover);

			// Give the player with the dribble the ball
			givePlayerTheBall(player, dest);
		}

		// Remaining movers, post-cuts and dribbles
		players = dest.getPlayers();
		for (Stencil mover : defense) {
			// Find the player closest to the start of the mover
			PlayerStencil player = getPlayerClosestToStartOf(mover, players);

			// Something went wrong
			if (player == null) {
				continue;
			}
			movePlayerToEndOf(player, mover);
		}

		// Now, look for ball passes
		Point2D pp = null;

		// Follow passes that start near the end of the previous one
		for (Stencil mover : passes) {
			// Only passes are chained here; dribbles have already handed the ball over above.
			if (pp == null || pp.distance(mover.getStart()) < getProximity()) {
				pp = mover.getEnd();
			}
		}

		// Last end point
		if (pp != null) {
			PlayerStencil pot = getPlayerClosestTo(pp, players);

			if (pot != null) {
				givePlayerTheBall(pot, dest);
			}
		}

		// Remove the old movement arrows (but keep players, misc stencils and balls)
		for (int i = dest.size() - 1; i >= 0; i--) {
			Stencil stz = dest.get(i);
			// If it's not a player, misc stencil or ball, remove
			if (!stz.isPlayer() && !stz.isMisc() && !(stz instanceof BallStencil)
				&& !(stz instanceof SVGStencil && ((SVGStencil)stz).isBall())) {
				dest.remove(i);
				continue;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	// Static methods

	public static void givePlayerTheBall(PlayerStencil player, Frame frame) {
		// Registers the frame with the restore manager before changing which player has the ball.
		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);
		
		switch(Project.getCurrent().getSport()) {
			case BASKETBALL:
				givePlayerTheBasketBall(player, frame);
				break;
			case VOLLEYBALL:
			case LACROSSE:
			case HOCKEY:
				givePlayerTheBall(player, frame, false);
				break;
			case SOCCER:
				givePlayerTheBall(player, frame, true);
				break;
		}

		// The frame may not belong to a play; in that case marking it modified is skipped.
		try {
			frame.getPlay().setModified();
		} catch (NullPointerException e) {}
	}

	/**
	 * The main behavior for giving a player the ball in Basketball
	 * 
	 * @param player The player to get the ball
	 * @param frame The frame containing the player
	 */
	private static void givePlayerTheBasketBall(PlayerStencil player,
												Frame frame) {
		for (int i = 0; i < frame.size(); i++) {
			Stencil stz = frame.get(i);
			// Clears every other ball holder first, so at most one player ends up with the ball.
			// This also happens when the player is not in the frame.
			if (stz != player && stz.isPlayerWithBall()) {
				((BasketballPlayerStencil) stz).setInCircle(false);
			}
		}

		// Returns if the player is not in the frame, leaving the frame with no ball holder.
		if (frame.indexOf(player) < 0) {
			return;
		}

		if (player instanceof BasketballPlayerStencil) {
			((BasketballPlayerStencil) player).setInCircle(true);
			((BasketballPlayerStencil) player).setInverted(false);
		}

	}

	/**
	 * The main behavior for giving a player the ball (volleyball, soccer and
	 * everything else that uses balls)
	 * 
	 * @param player The player with the ball
	 * @param frame A frame to move the ball into
	 */
	private static void givePlayerTheBall(PlayerStencil player, Frame frame,
										  boolean useSVGBall) {
		// Find the ball closest to the player
		Stencil ball = null;

		// Ball's (virtual) point, taking into account the offset
		Point2D pt = new Point2D.Double(player.getPoint().x + player.getBallOffset().x,
										player.getPoint().y + player.getBallOffset().y);

		for (Stencil stz : frame) {
			if (stz instanceof BallStencil || (stz instanceof SVGStencil && ((SVGStencil)stz).isBall())) {
				if (ball == null) {
					ball = stz;
				} else {
					// Keep the ball nearer to the player
					if (pt.distanceSq(stz.getStart()) < pt.distanceSq(ball.getStart())) {
						ball = stz;
					}
				}
			}
		}

		// No ball found, add one
		if (ball == null) {
			Stencil bs;
			if (useSVGBall) {
				bs = new SVGStencil(pt.getX(), pt.getY(), SVG.BALL.ordinal());
			} else {
				bs = new BallStencil(pt);
			}
			frame.add(bs);
		} else {
			// We found a ball, so move it
			ball.move(-ball.getStart().getX(), -ball.getStart().getY(), null);
			ball.move(pt.getX(), pt.getY(), null);
		}
	}

	/**
	 * Get the player closest to the start of the given mover
	 * 
	 * @param mover The mover
	 * @param playerList The candidate players
	 * @return The closest player within proximity, or null
	 */
	public static PlayerStencil getPlayerClosestToStartOf(Stencil mover,
															   ArrayList<PlayerStencil> playerList) {
		return getPlayerClosestTo(mover.getStart(), playerList);
	}

	/**
	 * Get the player closest to the given <tt>p</tt>
	 * 
	 * @param p The sample point
	 */
	public static PlayerStencil getPlayerClosestTo(Point2D p,
													ArrayList<PlayerStencil> playerList) {
		PlayerStencil closest = null;
		// Starts at the proximity limit, so only a player strictly closer than it can match;
		// otherwise the result is null. An empty list also gives null.
		double dist = getProximity();

		for (PlayerStencil stz : playerList) {
			double d = p.distance(stz.getPoint());
			if (d < dist) {
				closest = stz;
				dist = d;
			}
		}

		return closest;
	}

	/**
	 * Move the player to the mover's end point
	 * 
	 * @param player The player to move
	 * @param mover The mover whose end is the target
	 */
	public static void movePlayerToEndOf(PlayerStencil player, Stencil mover) {
		player.setPoint(mover.getEnd());
	}
}
