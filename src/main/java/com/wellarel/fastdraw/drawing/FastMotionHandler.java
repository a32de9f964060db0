/*
 * Turns a left-button drag on the court into a route stencil drawn along the pointer's path. A
 * press that does not land on an existing item starts a gesture. Each drag adds a point in court
 * coordinates and rebuilds the stencil from a simplified copy of the path. The release snaps the
 * route's end, selects the route and pops up a menu of route types. The fields mousePoints,
 * stencil, startFrom, type and inProgress carry the gesture from press through drags to release or
 * cancel, and adding or removing the stencil is reported to the editor's restore manager.
 */
package com.wellarel.fastdraw.drawing;

import com.wellarel.commons.Commons;
import com.wellarel.commons.util.Geometry;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.actions.FastBuildAction;
import com.wellarel.fastdraw.court.RenderProperties;
import com.wellarel.fastdraw.drawing.undo.RestoreManager;
import com.wellarel.fastdraw.stencil.ControlPoint;
import com.wellarel.fastdraw.stencil.CurveStencil;
import com.wellarel.fastdraw.stencil.MultiSegmentStencil;
import com.wellarel.fastdraw.stencil.PlayerStencil;
import com.wellarel.fastdraw.stencil.RouteStencil;
import com.wellarel.fastdraw.stencil.Stencil;
import com.wellarel.fastdraw.stencil.StraightStencil;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FastMotionHandler {
	/**
	 * Preferences key under which the on/off state of fast motion is stored between runs.
	 */
	public static final String LAST_FASTMOTIONENABLED = "last.fastMotionEnabled";
	private FrameEditor editor;
	private FastMotionPanel panel;
	@Inject
	private FastMotionRules rules;
	/**
	 * Pointer positions of the current gesture in court coordinates; after a drag pause the list
	 * restarts from the last drag position, so only the newest segment's points are kept.
	 */
	private List<Point2D> mousePoints = new ArrayList<Point2D>();
	/**
	 * Previous drag event, whose timestamp doFastMotionDrag compares to detect a pause.
	 */
	private MouseEvent lastDrag = null;
	/**
	 * True from beginFastMotion until finishFastMotion or cancel; while set, drags and Shift
	 * presses rebuild the stencil and mouseMoved leaves the cursor alone.
	 */
	private boolean inProgress;
	/**
	 * Route under construction; stays null until updateStencil has two points, and is set back to
	 * null on release or cancel.
	 */
	private MultiSegmentStencil stencil;
	private MultiSegmentStencil lastStencil;
	/**
	 * Result of the last simplification, kept so paintOverlay can draw it.
	 */
	private List<Point2D> simplified;
	/**
	 * Player or route found nearest the press point; the new route's start snaps to it, the auto
	 * rules use it, and a multi-segment one adds the append entry to the popup.
	 */
	private Stencil startFrom;
	private  RouteStencil.RouteType type;
	private RestoreManager.Mark startMark;
	/**
	 * Static, so every handler shares one flag; each constructor reloads it from preferences,
	 * defaulting to true.
	 */
	private static boolean enabled = true;
	/**
	 * Built on first construction and shared afterwards; the hotspot sits at x 0, y 31 of the
	 * image.
	 */
	static Cursor penCursor = null;

	@Inject
	public FastMotionHandler(@Assisted FrameEditor editor, @Assisted FastMotionPanel panel) {
		assert editor != null;
		if (penCursor == null) {
			penCursor = Toolkit.getDefaultToolkit().createCustomCursor(Resources.createImage("icons/PencilCursor.png"), new Point(0, 31), "Pencil");
		}
		enabled =  ProgramSettings.getPreferences().getBoolean(LAST_FASTMOTIONENABLED,true);
		this.editor = editor;
		this.panel = panel;
		panel.setHandler(this);
		panel.setEnableButtonState(enabled);

		if (rules == null) {
			Commons.getInjector().injectMembers(this);
		}
	}

	public boolean isFastMotionEnabled() {
		return enabled;
	}

	/**
	 * Updates the shared flag, the panel button and the stored preference together, so the next
	 * handler starts in the same state.
	 */
	public void setFastMotionEnabled(boolean state) {
		enabled = state;
		panel.setEnableButtonState(state);
		ProgramSettings.getPreferences().putBoolean(LAST_FASTMOTIONENABLED,state);
	}

	public Stencil getStencil() { return stencil; }

	public MouseListener getMouseListener() {
		return mouseListener;
	}

	public MouseMotionListener getMouseMotionListener() {
		return mouseMotionListener;
	}

	public KeyListener getKeyListener() {
		return keyListener;
	}

	private MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			// Only a plain left press can start drawing; popup triggers and other buttons go
			// straight to the general adapter.
			if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
				// Ordinary click
				mousePoints.clear();
				simplified = null;
				stencil = null;
				lastDrag = null;
				Point2D at = translatePoint(e.getPoint());
				Stencil overlap = checkForPassthrough(at);
				// A press on a control point, on a stencil that claims it, or outside the visible
				// court is handled as ordinary editing instead of drawing.
				if (overlap != null || !editor.getFrame().getCourt().getVisibleRectangle().contains(at)) {
					editor.getGeneralMouseAdapter().mousePressed(e);
					return;
				}
				beginFastMotion(e, at);
			} else {
				editor.getGeneralMouseAdapter().mousePressed(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// A release ends a drawing only if one was started; otherwise general editing handles
			// it, for example a drag that began on a stencil.
			if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1)
				if (inProgress)
					finishFastMotion(e);
				else
					editor.getGeneralMouseAdapter().mouseReleased(e);
			else
				editor.getGeneralMouseAdapter().mouseReleased(e);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// A double click discards a gesture in progress and selects the stencil under the
			// pointer. Because cancel clears inProgress, the click is then also forwarded.
			if (e.getClickCount() == 2) {
				cancel();
				Point2D at = translatePoint(e.getPoint());
				Rectangle2D rect = editor.getMouseRect(at, null);
				Stencil stencil = editor.getFrame().getStencilAt(rect);
				if (stencil != null) {
					editor.setSelectedStencil(stencil);
				}
			}
			if (!inProgress) {
				editor.getGeneralMouseAdapter().mouseClicked(e);
			}
		}
	};

	/**
	 * Decides whether a press belongs to an existing stencil rather than starting a new route,
	 * returning that stencil or null. Control points always win. A player keeps the press only
	 * within 80 percent of its radius: diameter 20 gives a reach of 8. A player with no diameter
	 * uses a quarter of its bounding box's shorter side. A route keeps it unless the press is near
	 * its end, so drawing from a route's end chains a new route. Other stencils below render level
	 * 100 keep it only when selected.
	 */
	private Stencil checkForPassthrough(Point2D at) {
		Stencil overlap;
		Rectangle2D rect = editor.getMouseRect(at, null);
		overlap = editor.findControlPoint(rect);
		if (overlap != null) return overlap;
		overlap = editor.getFrame().getStencilAt(rect);
		if (overlap != null) {
			if (overlap instanceof PlayerStencil) {
				PlayerStencil playerStencil = (PlayerStencil) overlap;
				if (playerStencil.getDiameter() > 0) {
					if (playerStencil.getPoint().distance(at) > (playerStencil.getDiameter() / 2) * 0.8) {
						overlap = null;
					}
				} else {
					Rectangle2D bounds = overlap.getBoundingRectangle(editor.getFrame().getCourt().getOrientation());
					double proximity = Math.min(bounds.getWidth(), bounds.getHeight()) * 0.25d;
					if (((PlayerStencil) overlap).getPoint().distance(at) > proximity) overlap = null;
				}
			} else if (overlap instanceof RouteStencil) {
				if (at.distance(overlap.getEnd()) < getRouteProximity()) overlap = null;
			} else if (overlap.getRenderLevel() < 100) {
				if (overlap != editor.getSelectedStencil()) overlap = null;
			}
		}
		return overlap;
	}

	/**
	 * The release position is added before the last rebuild so the route reaches where the button
	 * came up. With no stencil, as after a press without a drag, nothing is created, but the panel
	 * is still told the motion ended.
	 */
	private void finishFastMotion(MouseEvent e) {
		Point2D at = translatePoint(e.getPoint());
		mousePoints.add(at);
		if (stencil != null) {
			updateStencil();
			snapEnd(stencil);
			editor.setSelectedStencil(stencil);
			showLineTypePopup(stencil);
			lastStencil = stencil;
			stencil = null;
		}
		panel.motionCompleted();
		inProgress = false;
		editor.repaint();
	}

	/**
	 * Snaps the end to the player or route end nearest the last pointer position, skipping the
	 * route itself and the stencil it started from. It snaps only when the rules allow it for the
	 * route's current type.
	 */
	private void snapEnd(RouteStencil stencil) {
		Stencil next = identifyNearestStencil(mousePoints.get(mousePoints.size() - 1), true, stencil);
		if (next != null && next != startFrom && rules.snapEnd(stencil.getMotionType(), next)) {
			snapStencilTo(stencil, next, true);
		}
	}

	/**
	 * The press point is stored first because getMotionType, in auto mode, reads the last stored
	 * point. The restore manager is marked before any stencil is added.
	 */
	private void beginFastMotion(MouseEvent e, Point2D at) {
		mousePoints.add(at);
		inProgress = true;
		startFrom = identifyNearestStencil(at, false, stencil);
		startMark = editor.getRestoreManager().mark(editor.getFrame().getPlay());
		type = getMotionType(e, false);
		editor.setSelectedStencil(null);
		editor.repaint();
	}
	/**
	 * Order of entries in the route-type popup; showLineTypePopup reads four entries from it.
	 */
	private static final RouteStencil.RouteType lineTypeMenuOrder[] = new RouteStencil.RouteType[] {
		RouteStencil.RouteType.SCREEN,
		RouteStencil.RouteType.CUT,
		RouteStencil.RouteType.DRIBBLE,
		RouteStencil.RouteType.PASS
	};

	/**
	 * Builds the popup with one entry per route type, an append entry when the route started on a
	 * multi-segment route, and a delete entry. The popup is shown at the route's end. It is then
	 * moved so the entry for the current type is vertically centred on that point. It sits to the
	 * left of the point when the true end lies right of the drawn end, and otherwise 5 pixels to
	 * the right.
	 */
	private void showLineTypePopup(MultiSegmentStencil stencil) {
		JPopupMenu menu = new JPopupMenu();
		int current = -1;
		for (int i = 0; i < 4; i++) {
			menu.add(new LineTypeAction(lineTypeMenuOrder[i], stencil));
			if (lineTypeMenuOrder[i] == stencil.getMotionType()) current = i;
		}
		if (startFrom instanceof MultiSegmentStencil) {
			// Appends the new route to the one it started from, making one multi-segment route.
			// The removal and the modification are recorded before the changes are made. The
			// previous route's end is set to its true end, and the new route is made to start
			// there before it is appended.
			menu.add(new AbstractAction("", Resources.createImageIcon("icons/Plus16.png")) {
				MultiSegmentStencil prev = (MultiSegmentStencil) startFrom;
				@Override
				public void actionPerformed(ActionEvent e) {
					editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { stencil }));
					editor.getFrame().remove(stencil);
					editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { prev }));
					prev.setEnd(prev.getTrueEnd());
					stencil.setStart(prev.getEnd());
					prev.append(stencil);
					editor.setSelectedStencil(prev);
					editor.repaint();
				}
			});
		}
		// Deletes the route just drawn, recording the removal first.
		menu.add(new AbstractAction("", Resources.createImageIcon("images/clear.png")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { stencil }));
				editor.getFrame().remove(stencil);
				editor.setSelectedStencil(null);
				editor.repaint();
			}
		});
		menu.pack();
		Point2D bottom = stencil.getEnd();
		// The side on which the true end lies is decided in court coordinates, before the end
		// point is converted to component coordinates.
		boolean onRight = stencil.getTrueEnd().getX() > bottom.getX();
		bottom = editor.transform(bottom, null);
		// The menu is shown first so it has a size and laid-out entries; its final location is
		// then computed in screen coordinates from those entry heights.
		menu.show(editor, (int)bottom.getX(), (int)bottom.getY());
		int dx = onRight ? -menu.getWidth() - 5 : 5;
		int dy = -(menu.getComponent(current).getY() + menu.getComponent(current).getHeight() / 2);
		Point p = new Point((int)bottom.getX(), (int)bottom.getY());
		SwingUtilities.convertPointToScreen(p, editor);
		menu.setLocation(p.x + dx, p.y + dy);
	}

	/**
	 * Popup entry that switches the drawn route to one type; choosing the type it already has does
	 * nothing.
	 */
	private class LineTypeAction extends AbstractAction {
		RouteStencil.RouteType type;
		MultiSegmentStencil stencil;
		private LineTypeAction(RouteStencil.RouteType type, MultiSegmentStencil stencil) {
			super("", type.getIcon());
			this.stencil = stencil;
			this.type = type;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (stencil.getMotionType() != type) {
				// The change is recorded for undo before it is made. The end is snapped again
				// because whether it snaps depends on the type.
				editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { stencil }));
				stencil.setMotionType(type);
				snapEnd(stencil);
				editor.setSelectedStencil(stencil);
				editor.repaint();
			}
		}
	}

	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			if (inProgress)
				doFastMotionDrag(e);
			else
				editor.getGeneralMouseAdapter().mouseDragged(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Previews what a press would do. The cursor is the default outside the court or over
			// a stencil that would take the press, a hand over control points, and the pen where a
			// press would start drawing.
			if (!inProgress) {
				Point2D where = translatePoint(e.getPoint());
				if (!editor.getFrame().getCourt().getVisibleRectangle().contains(where)) {
					editor.setCursor(Cursor.getDefaultCursor());
				} else {
					Stencil overlap = checkForPassthrough(where);
					if (overlap != null) {
						if (overlap instanceof ControlPoint) {
							editor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							editor.setCursor(Cursor.getDefaultCursor());
						}
					} else {
						editor.setCursor(penCursor);
					}
				}
			}
		}
	};

	/**
	 * Adds a drag point and rebuilds the stencil. If more than 500 ms passed since the previous
	 * drag event, a new line segment is started first. For events at 1000 ms and 1600 ms the gap
	 * is 600, so the point list restarts at the earlier event's position and the next rebuild
	 * shapes only the new segment. The type is recomputed on every drag because the auto rules
	 * depend on what lies under the pointer.
	 */
	private void doFastMotionDrag(MouseEvent e) {
		Point2D at = translatePoint(e.getPoint());
		if (lastDrag != null && stencil != null && e.getWhen() - lastDrag.getWhen() > 500) {
			editor.getRestoreManager().modifyingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { stencil }));
			stencil.appendSegment(MultiSegmentStencil.SegmentType.LINE);
			mousePoints.clear();
			mousePoints.add(translatePoint(lastDrag.getPoint()));
		}
		mousePoints.add(at);
		type = getMotionType(e, false);
		updateStencil();
		editor.repaint();
		lastDrag = e;
	}

	/**
	 * In auto mode, asks the rules for a type using the start stencil, Shift, and the stencil
	 * nearest the current pointer. It shows that type and puts both the unshifted and the shifted
	 * choice in the tip. Otherwise it returns the type picked on the panel. Auto mode needs at
	 * least one stored point.
	 */
	private RouteStencil.RouteType getMotionType(InputEvent e, boolean force) {
		RouteStencil.RouteType result;
		if (panel.isAuto()) {
			Stencil nextStencil = identifyNearestStencil(mousePoints.get(mousePoints.size() - 1), true, stencil);
			result = rules.getMotionType(startFrom, e.isShiftDown(), nextStencil, force);
			panel.showMotionType(result);
			panel.setTip("<i>Auto:</i> " + rules.getMotionTerm(rules.getMotionType(startFrom, false, nextStencil, false)) + "; hold SHIFT for " + rules.getMotionTerm(rules.getMotionType(startFrom, true, nextStencil, false)));
		} else {
			result = panel.getSelectedMotion();
		}
		return result;
	}

	/**
	 * Picks the player or route end most likely meant at a point. When both exist, the route wins
	 * only if its end is closer than 80 percent of the player's distance. With a player 10 away
	 * the limit is 8, so a route end 6 away is chosen and one 9 away is not.
	 */
	private Stencil identifyNearestStencil(Point2D at, boolean leaving, RouteStencil forStencil) {
		Stencil result;
		Stencil nearestPlayer = (Stencil) FastBuildAction.getPlayerClosestTo(at, editor.getFrame().getPlayers());
		Stencil nearestRoute = getRouteEndingNearest(at, editor.getFrame().getRoutes(), forStencil);
		if (nearestPlayer == null) result = nearestRoute;
		else if (nearestRoute == null) result = nearestPlayer;
		else {
			// We have both; choose the more likely to be intended
			double distanceFromEnd = at.distance(nearestRoute.getEnd());
			result = at.distance(nearestPlayer.getStart()) * 0.8d > distanceFromEnd ? nearestRoute : nearestPlayer;
		}
		return result;
	}

	/**
	 * Returns the route whose end is nearest p among those within route proximity, skipping
	 * ignore, or null when none is that close.
	 */
	private Stencil getRouteEndingNearest(Point2D p, List<Stencil> routes, RouteStencil ignore) {
		Stencil result = null;
		for (Stencil candidate : routes) {
			if (candidate == ignore) continue;
			double distance = p.distance(candidate.getEnd());
			if (distance < getRouteProximity()) {
				if (result == null || distance < p.distance(result.getEnd())) {
					result = candidate;
				}
			}
		}
		return result;
	}

	/**
	 * Routes use half the proximity that FastBuildAction supplies.
	 */
	private double getRouteProximity() {
		return FastBuildAction.getProximity() / 2.0;
	}

	private Stencil getRouteStartingNearest(Point2D p, List<Stencil> routes) {
		Stencil result = null;
		for (Stencil candidate : routes) {
			if (candidate == stencil) continue;
			double distance = p.distance(candidate.getStart());
			if (distance < getRouteProximity()) {
				if (result == null || distance < p.distance(result.getStart())) {
					result = candidate;
				}
			}
		}
		return result;
	}

	/**
	 * Needs two points. The raw path is cut to at most four points by MaxFeatureSimplifier and
	 * then merged further by PathNormalizer. When the stencil is first created, the segment type
	 * follows the point count: 2 gives a line, 3 a quadratic curve and 4 a cubic curve. Later
	 * calls only reshape the last segment. The start is snapped to startFrom only while the route
	 * has one segment.
	 */
	private void updateStencil() {
		if (mousePoints.size() < 2) return;
		simplified = new PathNormalizer(mousePoints, new MaxFeatureSimplifier(mousePoints), editor.getScale()).apply();
		Point2D start = simplified.get(0);
		if (stencil == null) {
			setStencil(new MultiSegmentStencil(type));
			stencil.appendSegment(simplified.size() == 2 ? MultiSegmentStencil.SegmentType.LINE : simplified.size() == 3 ? MultiSegmentStencil.SegmentType.QUAD_CURVE : MultiSegmentStencil.SegmentType.CUBIC_CURVE);
		}
		stencil.updateLastSegment(type, simplified);
		if (startFrom != null && stencil.getSegmentCount() == 1) {
			snapStencilTo(stencil, startFrom, false);
		}
	}

	/**
	 * Adds the stencil to the frame and records the addition for undo; the assert requires any
	 * earlier stencil to have been cleared.
	 */
	private void setStencil(MultiSegmentStencil stencil) {
		assert this.stencil == null;
		this.stencil = stencil;
		editor.getFrame().add(this.stencil);
		editor.getRestoreManager().addedStencils(editor.getFrame(), Arrays.asList(new Stencil[] { this.stencil }));
	}

	/**
	 * Records the removal before removing the stencil, so it can be restored.
	 */
	private void clearStencil() {
		editor.getRestoreManager().removingStencils(editor.getFrame(), Arrays.asList(new Stencil[] { stencil }));
		editor.getFrame().remove(stencil);
		stencil = null;
	}

	private List<Point2D> simplifyPath() {
		return new LocalFlatnessThresholdSimplifier(mousePoints).apply();
	}

	/**
	 * Players and routes each get their own snapper; other targets leave the stencil as it is.
	 */
	private void snapStencilTo(Stencil who, Stencil what, boolean atEnd) {
		Snapper snapper = null;
		if (what.isPlayer()) {
			snapper = new PlayerSnapper((PlayerStencil) what);
		} else if (what.isRoute()) {
			snapper = new RouteSnapper((RouteStencil) what);
		}
		if (snapper != null) {
			if (!atEnd) {
				snapper.snapStart(who);
			} else {
				snapper.snapEnd(who);
			}
		}
	}

	/**
	 * Converts a component point to court coordinates; if the transform cannot be inverted, the
	 * point is returned unconverted.
	 */
	private Point2D translatePoint(Point p) {
		try {
			return editor.inverseTransform(p, null);
		} catch (NoninvertibleTransformException e) {
			// Very unlikely to occur
		}
		return p;
	}

	private KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Escape without Shift, Ctrl or Alt leaves the mode
			if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) == 0) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						cancelMode();
						return;
				}
			}
			// Key code 16 is Shift; pressing or releasing it mid-drag recomputes the type at once,
			// so auto mode swaps between its two choices without the mouse moving.
			if (inProgress && e.getKeyCode() == 16) {
				type = getMotionType(e, false);
				updateStencil();
				editor.repaint();
			}
			// Other keys, and Escape with a modifier, go on to the general key listener; plain
			// Escape returns above without being forwarded.
			editor.getGeneralKeyListener().keyPressed(e);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (inProgress && e.getKeyCode() == 16) {
				type = getMotionType(e, false);
				updateStencil();
				editor.repaint();
			}
			editor.getGeneralKeyListener().keyReleased(e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			editor.getGeneralKeyListener().keyTyped(e);
		}
	};

	/**
	 * Does nothing unless a gesture is in progress. Otherwise it removes a partly drawn route
	 * through the restore manager and resets the gesture state.
	 */
	public void cancel() {
		if (!inProgress) return;
		if (stencil != null) {
			clearStencil();
			editor.setSelectedStencil(null);
		}
		panel.motionCompleted();
		mousePoints.clear();
		simplified = null;
		inProgress = false;
	}

	/**
	 * Switches to the general edit mode and discards any gesture in progress.
	 */
	public void cancelMode() {
		editor.getPlayComponent().setMode(PlayComponent.EditMode.GENERAL);
		cancel();
	}

	/**
	 * Both colours have alpha 96 of 255, so the traces stay see-through over the court.
	 */
	private static final Color mouseTraceColor = new Color(32, 48, 255, 96);
	private static final Color debugInfoColor = new Color(32, 255, 255, 96);

	/**
	 * While a gesture is in progress, draws the raw pointer trace, then the simplified path, then
	 * the handles of the route being drawn. The stroke width 1/scale is divided by the editor
	 * scale, for example 0.5 at scale 2. The old stroke is restored before the handles are
	 * rendered.
	 */
	public void paintOverlay(Graphics2D g, RenderProperties properties) {
		if (!inProgress) return;
		Stroke oldStroke = g.getStroke();
		g.setColor(mouseTraceColor);
		g.setStroke(new BasicStroke((float) (1d / editor.getScale()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Line2D.Float line = new Line2D.Float();
		// Raw mouse trace
		for (int i = 1; i < mousePoints.size(); i++) {
			line.setLine(mousePoints.get(i - 1), mousePoints.get(i));
			g.draw(line);
		}
		// Simplified path
		if (simplified != null) {
			g.setColor(debugInfoColor);
			for (int i = 1; i < simplified.size(); i++) {
				line.setLine(simplified.get(i - 1), simplified.get(i));
				g.draw(line);
			}
		}
		g.setStroke(oldStroke);
		if (stencil != null) {
			ControlPoint[] handles = stencil.getControlPoints(editor.getFrame().getCourt().getOrientation());
			for (ControlPoint handle : handles) {
				handle.render(g, properties);
			}
		}
	}

	/**
	 * Moves a route's start or end onto a target stencil, pulled back by an offset so the route
	 * does not overlap the target. Only route stencils are moved.
	 */
	private abstract static class Snapper {
		public abstract void snapStart( Stencil who);

		public abstract void snapEnd(Stencil who);

		/**
		 * The new start is offset from the anchor toward the route's next point. That point is the
		 * end of a straight route, the control point of a curve, and for a multi-segment route the
		 * first segment's end if it is a line, else its start.
		 */
		protected void updateStart(Stencil stencil, Point2D start, double offset) {
			if (!(stencil instanceof  RouteStencil))
				return; // Nothing we can snap
			Point2D adjusted = start;
			if (stencil instanceof StraightStencil) {
				adjusted = Geometry.offsetPoint(start, offset, stencil.getEnd());
			} else if (stencil instanceof CurveStencil) {
				adjusted = Geometry.offsetPoint(start, offset, ((CurveStencil) stencil).getCtrl());
			} else if (stencil instanceof MultiSegmentStencil) {
				MultiSegmentStencil.Segment segment = ((MultiSegmentStencil) stencil).getSegment(0);
				if (segment.getType() == MultiSegmentStencil.SegmentType.LINE) {
					adjusted = Geometry.offsetPoint(start, offset, segment.getEnd());
				} else {
					adjusted = Geometry.offsetPoint(start, offset, segment.getStart());
				}
			}
			((RouteStencil)stencil).setStart(adjusted);
		}

		/**
		 * Works like updateStart, but adds the route's head offset and offsets toward the point
		 * before the end. That point is the start of a straight route, the control point of a
		 * curve, or the second-to-last point of a multi-segment route's last segment.
		 */
		protected void updateEnd(Stencil stencil, Point2D end, double offset) {
			if (!(stencil instanceof  RouteStencil))
				return; // Nothing we can snap
			Point2D adjusted = end;
			double totalOffset = offset + ((RouteStencil) stencil).getHeadOffset();
			if (stencil instanceof StraightStencil) {
				adjusted = Geometry.offsetPoint(end, totalOffset, stencil.getStart());
			} else if (stencil instanceof CurveStencil) {
				adjusted = Geometry.offsetPoint(end, totalOffset, ((CurveStencil) stencil).getCtrl());
			} else if (stencil instanceof MultiSegmentStencil) {
				Point2D[] points = ((MultiSegmentStencil) stencil).lastSegment().getRealPoints();
				adjusted = Geometry.offsetPoint(end, totalOffset, points[points.length - 2]);
			}
			((RouteStencil)stencil).setEnd(adjusted);
		}
	}

	private static class PlayerSnapper extends Snapper {
		PlayerStencil player;
		private double offset;

		private PlayerSnapper(PlayerStencil player) {
			this.player = player;
			// The gap is the length of the player's ball offset times 0.7 with the ball, or 0.5
			// without. An offset of (3, 4) has length 5, giving 3.5 or 2.5.
			offset = player.getBallOffset().distance(0,0) * (((Stencil) player).isPlayerWithBall() ? 0.7d : .5d);
		}

		public void snapStart(Stencil target) {
			updateStart(target, player.getPoint(), offset);
		}

		public void snapEnd(Stencil target) {
			updateEnd(target, player.getPoint(), offset);
		}
	}

	private static class RouteSnapper extends Snapper {
		RouteStencil route;
		private Point2D origin;

		private RouteSnapper(RouteStencil route) {
			this.route = route;
			// The target route's true end is the anchor for both snaps.
			origin = route.getTrueEnd();
		}

		public void snapStart(Stencil target) {
			// Starts are kept two default stroke widths from the anchor and ends four, for example
			// 4 and 8 for a width of 2.
			updateStart(target, origin, Stencil.getDefaultStroke().getLineWidth() * 2f);
		}

		public void snapEnd(Stencil target) {
			updateEnd(target, origin, Stencil.getDefaultStroke().getLineWidth() * 4f);
		}
	}

	/**
	 * Base for path reducers: holds the input points, and apply returns the reduced list.
	 */
	private abstract static class Simplifier {
		protected List<Point2D> original;
		protected Simplifier(List<Point2D> original) {
			this.original = original;
		}
		public abstract List<Point2D> apply();
	}

	/**
	 * Reduces a path by dropping the middle points of nearly flat triples, working on a copy of
	 * the input.
	 */
	private static class LocalFlatnessThresholdSimplifier extends Simplifier {
		private List<Point2D> points;

		public LocalFlatnessThresholdSimplifier(List<Point2D> original) {
			super(original);
			points = new ArrayList<Point2D>(original);
		}

		@Override
		public List<Point2D> apply() {
			// A point b between a and c is removed when the squared flatness divided by the
			// squared chord a to c falls below the limit. Passes repeat until no point is removed,
			// and then the limit grows by half: 0.01, 0.015, 0.0225 and so on. It stops once four
			// points or fewer remain or the limit reaches 1.
			double limit = 0.01d;
			while (points.size() > 4 && limit < 1d) {
				boolean done = false;
				while (!done) {
					done = true;
					for (int i = 0; i < points.size() - 2; i++) {
						Point2D a = points.get(i), b = points.get(i + 1), c = points.get(i + 2);
						double flatness = QuadCurve2D.getFlatnessSq(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY());
						double length = Point2D.distanceSq(a.getX(), a.getY(), c.getX(), c.getY());
						if ((length == 0d ? 0d : flatness / length) < limit) {
							done = false;
							points.remove(i + 1);
						}
					}
				}
				limit *= 1.5d;
			}
			return points;
		}
	}

	/**
	 * Reduces a path to its start, its end and at most two corner points chosen to make the
	 * largest features.
	 */
	private static class MaxFeatureSimplifier extends Simplifier {
		private MaxFeatureSimplifier(List<Point2D> original) {
			super(original);
		}

		/**
		 * Half of the distance times the base length, which is the area of triangle a, p, b.
		 */
		private double featureSize(Point2D a, Point2D p, Point2D b) {
			double distance = Line2D.ptLineDist(a.getX(), a.getY(), b.getX(), b.getY(), p.getX(), p.getY());
			double length = Point.distance(a.getX(), a.getY(), b.getX(), b.getY());
			return distance * length / 2;
		}

		/**
		 * Alternately searches for the corner pair mid and last that maximises the product of the
		 * two triangle areas. It first moves mid with last fixed, then moves last from mid onward.
		 * minRatio keeps the best score across both loops, so any new choice must beat it. Corners
		 * left at their starting indices, 1 and size minus 2, are dropped. With two input points,
		 * mid starts at the end and last at the start, nothing scores above 0, and both are
		 * dropped, leaving start and end.
		 */
		@Override
		public List<Point2D> apply() {
			Point2D start = original.get(0);
			Point2D end = original.get(original.size() - 1);
			int midIndex = 1;
			int lastIndex = original.size() - 2;
			Point2D mid = original.get(midIndex);
			Point2D last = original.get(lastIndex);
			List<Point2D> result = new ArrayList<Point2D>(Arrays.asList(start, mid, last, end));
			boolean done = false;
			double minRatio = 0d;
			List<Integer[]> iters = new ArrayList<Integer[]>();
			while (!done) {
				done = true;
				for (int i = 1; i < lastIndex; i++) {
					Point2D q = original.get(i);
					double score = featureSize(start, q, last) * featureSize(q, last, end);
					if (score > minRatio) {
						minRatio = score;
						midIndex = i;
						mid = q;
						done = false;
					}
				}
				for (int i = midIndex; i < original.size(); i++) {
					Point2D q = original.get(i);
					double score = featureSize(start, mid, q) * featureSize(mid, q, end);
					if (score > minRatio) {
						minRatio = score;
						lastIndex = i;
						last = q;
						done = false;
					}
				}
				if (!done) {
					Integer[] indices = new Integer[] { midIndex, lastIndex };
					if (iters.contains(indices)) {
						done = true;
					} else {
						iters.add(indices);
					}
				}
			}
			if (midIndex == 1) {
				result.remove(1);
			} else {
				result.set(1, mid);
			}
			if (lastIndex == original.size() - 2) {
				result.remove(result.size() - 2);
			} else {
				// The last corner sits just before the end point, whether or not index 1 was
				// removed above.
				result.set(result.size() - 2, last);
			}
			return result;
		}
	}

	/**
	 * Runs another simplifier once at construction, then merges its result further. Four points
	 * become three when the two corners form one bend, and three become two when the middle point
	 * lies near the chord.
	 */
	private static class PathNormalizer  extends Simplifier {
		List<Point2D> reduced;
		double threshold = 10d;

		private PathNormalizer(List<Point2D> original, Simplifier simplifier, double scale) {
			super(original);
			reduced = simplifier.apply();
			// Ten units at scale 1, or 5 at scale 2.
			threshold /= scale;
		}

		@Override
		public List<Point2D> apply() {
			// Morph two-intersecting-line path into one-curve path
			if (reduced.size() == 4) {
				Point2D start = reduced.get(0);
				Point2D mid1 = reduced.get(1);
				Point2D mid2 = reduced.get(2);
				Point2D end = reduced.get(3);
				double d1 = Line2D.ptLineDist(start.getX(), start.getY(), mid2.getX(), mid2.getY(), mid1.getX(), mid1.getY());
				double d2 = Line2D.ptLineDist(mid1.getX(), mid1.getY(), end.getX(), end.getY(), mid2.getX(), mid2.getY());
				// Merges the corners when either corner lies within threshold of the line through
				// its neighbours. It also merges them when the lines start to mid2 and mid1 to end
				// cross and the corners are close together, less than 0.7 of the two outer legs
				// summed.
				if (d1 < threshold || d2 < threshold ||
						Line2D.linesIntersect(start.getX(), start.getY(), mid2.getX(), mid2.getY(), mid1.getX(), mid1.getY(), end.getX(), end.getY()) &&
								(mid1.distance(mid2) < 0.7d * (start.distance(mid1) + mid2.distance(end)))) {
					// Each weight is a corner's distance from its neighbours' line times that
					// line's length, so the merged point lies nearer the stronger corner. With w1
					// of 1, w2 of 3 and the corners 8 apart, it sits 6 from mid1.
					double w1 = d1 * start.distance(mid2);
					double w2 = d2 * mid1.distance(end);
					// Mid point is a weighted average of mid1 and mid2
					Point2D mid = Geometry.offsetPoint(mid1, mid1.distance(mid2) * w2 / (w1 + w2), mid2);
					// The axis runs through mid at right angles to mid1 to mid2. The original
					// point between the two corners that lies closest to the axis becomes the
					// single bend.
					double angle = Math.atan2(mid2.getY() - mid1.getY(), mid2.getX() - mid1.getX()) - Math.PI / 2d;
					Point2D.Double q = new Point2D.Double(mid.getX() + Math.cos(angle), mid.getY() + Math.sin(angle));
					Line2D axis = new Line2D.Double(mid, q);
					int i1 = original.indexOf(mid1);
					int i2 = original.indexOf(mid2);
					Point2D resultMid = mid1;
					double minDist = Double.MAX_VALUE;
					for (int i = i1; i < i2; i++) {
						// Find point closest to best-fit line
						double distance = axis.ptLineDist(original.get(i));
						if (distance < minDist) {
							resultMid = original.get(i);
							minDist = distance;
						}
					}
					reduced.set(1, resultMid);
					reduced.remove(2);
				}
			}
			// Flatten 3-point path to 2-point path
			if (reduced.size() == 3) {
				Point2D start = reduced.get(0);
				Point2D mid = reduced.get(1);
				Point2D end = reduced.get(2);
				double d1 = Line2D.ptLineDist(start.getX(), start.getY(), end.getX(), end.getY(), mid.getX(), mid.getY());
				// A middle point within threshold of the chord is dropped, turning a curve into a
				// straight line.
				if (d1 < threshold) reduced.remove(1);
			}
			return reduced;
		}
	}

}
