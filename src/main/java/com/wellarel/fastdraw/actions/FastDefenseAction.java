package com.wellarel.fastdraw.actions;

import com.wellarel.commons.Commons;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourt;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Copies the unguarded offense players of the given frame as defenders,
 * placed between each player and the basket. If the frame already contains
 * at least as many defenders as players on offense, a confirm dialog
 * appears.
 * <p/>
 * The given frame will be modified by this process.
 */
public class FastDefenseAction extends Action {

	/**
	 * Frame that receives the new defenders; it is changed in place.
	 */
	Frame frame;
	/**
	 * When true, new defenders are marked as inverted; when false, their label gets an "x" prefix.
	 */
	boolean invert;

	public FastDefenseAction(Frame frame, boolean invert) {
		this.frame = frame;
		this.invert = invert;
	}

	@Override
	protected void doAction() {
		if (frame == null) {
			return;
		}

		// /////
		// Just to be safe for now,
		// let's assume basketball
		// /////

		FastDrawGUI.currentPlayEditor().getPlayComponent().getRestoreManager().modifyingFrame(frame);

		// Basketball players on offense
		ArrayList<BasketballPlayerStencil> offense = new ArrayList<BasketballPlayerStencil>();

		// Basketball players on defense
		ArrayList<BasketballPlayerStencil> defense = new ArrayList<BasketballPlayerStencil>();

		// Players on offense and defense
		for (Stencil stz : frame) {
			// Only supporting Basketball right now
			if (stz instanceof BasketballPlayerStencil) {
				// Defender
				if (isDefender((BasketballPlayerStencil) stz)) {
					defense.add((BasketballPlayerStencil) stz);
				} else {
					offense.add((BasketballPlayerStencil) stz);
				}
			}
		}

		// Defense already matches offense, ask for confirmation
		if (defense.size() >= offense.size()) {
			if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
																Commons.getAppFrame(),
																"<html>The frame contains at least one defender for each player on offense.<br><br>Do you wish to continue?",
																"FastDefense", JOptionPane.YES_NO_OPTION)) {
				return;
			}
		}

		// Basket center
		Point2D.Double basket = new Point2D.Double(
													frame.getCourt().getFullCourtRectangle().getCenterX(),
													((BasketballCourt) frame.getCourt()).getHoopOffset());

		// Remove offense players that are guarded
		for (BasketballPlayerStencil a : defense) {
			// Polar coordinates, radius and angle from basket center
			double p1r = basket.distance(a.getPoint());
			double p1t = Math.atan2(a.getPoint().getY() - basket.getY(),
									a.getPoint().getX() - basket.getX());

			// Defender's closest offense player
			BasketballPlayerStencil pot = null;

			// Find closest guarded player (within 20 degrees in
			// either direction, not closer to the basket than the defender)
			for (BasketballPlayerStencil b : offense) {
				// Polar coordinates, radius and angle from basket center
				double p2r = basket.distance(b.getPoint());
				double p2t = Math.atan2(b.getPoint().getY() - basket.getY(),
										b.getPoint().getX() - basket.getX());

				// Skips offense players that are closer to the basket than the defender.
				if (p1r > p2r) {
					continue;
				}

				// Within 20 degrees of the defender's angle
				if (inAngleRange(p1t, p2t, Math.PI / 9)) {

					// Closer
					if (pot == null) {
						pot = b;
					} else {
						if (a.getPoint().distanceSq(b.getPoint()) < a
								.getPoint().distanceSq(pot.getPoint())) {
							pot = b;
						}
					}
				}
			}

			// Found a player being guarded
			if (pot != null) {
				// Each defender claims at most one offense player, the nearest one inside the
				// window. The players left afterwards are the unguarded ones.
				offense.remove(pot);
			}
		}

		// Opposite defense players
		for (BasketballPlayerStencil a : offense) {
			// Polar coordinates, radius and angle from basket center
			double radius = basket.distance(a.getPoint());
			double angle = Math.atan2(a.getPoint().getY() - basket.getY(),
										a.getPoint().getX() - basket.getX());

			// The new player to add
			BasketballPlayerStencil player = (BasketballPlayerStencil) a.copy();

			// Place the defender closer to the basket than the offense player
			radius -= 4.45;

			// 180 degrees from offense player's angle
			angle += Math.PI;

			// Player's opposite location
			player.setPoint(basket.getX() - radius * Math.cos(angle), basket
					.getY()
												- radius * Math.sin(angle));

			if (invert) {
				player.setInverted(true);
			} else {
				player.setText("x" + player.getText());
			}
			player.setInCircle(false);
			frame.add(player);
		}

		frame.getPlay().setModified();
		FastDrawGUI.currentPlayEditor().update();
		FastDrawGUI.currentPlayEditor().requestFocus(frame);
	}

	private static boolean isDefender(BasketballPlayerStencil a) {
		// Inverted players are defenders
		if (a.isInverted()) {
			return true;
		}

		// Not a defender
		if (a.isInCircle()) {
			return false;
		}

		// Two letter name starting with 'x'
		if (a.getText().length() == 2 && a.getText().charAt(0) == 'x') {
			return true;
		}

		return false;
	}

	// Whether two angles (radians) are within the given range, allowing for wrap-around
	private static boolean inAngleRange(double a, double b, double degrees) {
		// The 2π shifts let angles near ±π match. atan2 gives results in (-π, π], so 3.1 and -3.1
		// are about 0.08 apart.
		final double TAU = 2 * Math.PI;

		if (Math.abs(a - b) <= degrees) {
			return true;
		} else if (Math.abs(a - b - TAU) <= degrees) {
			return true;
		} else if (Math.abs(a - b + TAU) <= degrees) {
			return true;
		}

		return false;
	}

}
