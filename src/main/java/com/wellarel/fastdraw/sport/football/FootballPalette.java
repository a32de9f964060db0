/*
 * Builds the football stencil palette: position icons for offense, defense and special teams, a
 * building-blocks menu, four families of drawn lines, and misc and shading tools. The constructor
 * creates every group, but the three position groups start empty; updatePositions must be called
 * with a Positions set to fill them, and may be called again because it clears them first. Each
 * call sorts the positions, drops unusable ones and files each remaining one under its unit's
 * group before re-laying out the palette.
 */
package com.wellarel.fastdraw.sport.football;

import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleCurvePassStencil;
import com.wellarel.fastdraw.stencil.AngleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledPassStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAnglePassStencil;
import com.wellarel.fastdraw.stencil.CurveAngleScreenStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleCutStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleAnglePassStencil;
import com.wellarel.fastdraw.stencil.DoubleAngleScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.YardLineStencil;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;

public class FootballPalette extends StencilPalette {

	/**
	 * Kept as fields, unlike the other groups, because updatePositions empties and refills them;
	 * they are assigned in the constructor, so updatePositions relies on construction having
	 * finished.
	 */
	StencilIconContainer offenseContainer;
	StencilIconContainer defenseContainer;
	StencilIconContainer specialTeamsContainer;

	@Override
	public void updatePositions(Positions positions) {
		// Clearing first makes repeated calls replace rather than append, so a position removed or
		// made inactive since the last call disappears from the palette.
		offenseContainer.removeAll();
		defenseContainer.removeAll();
		specialTeamsContainer.removeAll();
		Position[] positionArray = positions.getPositionArray();
		// Sorts the array in place by each position's sort value using subtraction: sorts 3 and 7
		// give -4, so the position with sort 3 comes first. When either side is null the
		// comparator answers 0, and nulls are skipped in the loop below.
		Arrays.sort(positionArray, new Comparator<Position>() {
			public int compare(Position o1, Position o2) {
				if (o1 != null && o2 != null) {
					return o1.getSort() - o2.getSort();
				} else {
					return 0;
				}
			}
		});
		// Three kinds of entry get no icon: null entries, inactive positions and positions with no
		// unit; the null-unit check also keeps the switch below from running on null, which would
		// throw a NullPointerException.
		for (Position pos : positionArray) {
			if (pos == null) {
				continue;
			}
			if (!pos.isActive()) {
				continue;
			}
			if (pos.getUnit() == null) {
				continue;
			}
			// Any unit other than the three listed cases falls through without adding an icon;
			// each icon is labeled with the position's name.
			switch (pos.getUnit()) {
				case Offense:
					offenseContainer.add(new PositionStencilIcon(pos.getName(), 2));
					break;
				case Defense:
					defenseContainer.add(new PositionStencilIcon(pos.getName(), 2));
					break;
				case Special_Teams:
					specialTeamsContainer.add(new PositionStencilIcon(pos.getName(), 2));
					break;
			}
		}
		// Re-runs layout so the removed and newly added icons take effect on screen.
		validate();
	}

	public FootballPalette() {
		super();

		// The three position groups share one layout and start empty until updatePositions fills
		// them.
		add(offenseContainer = new StencilIconContainer("Offense", new MatrixLayout(0, 4, 1, 1)));
		add(defenseContainer = new StencilIconContainer("Defense", new MatrixLayout(0, 4, 1, 1)));
		add(specialTeamsContainer = new StencilIconContainer("Special Teams", new MatrixLayout(0, 4, 1, 1)));

		// Building Blocks holds a single menu instead of a list of stencil icons.
		add(new StencilIconContainer("Building Blocks", new LeftSideLayout(0, 2, true), new BuildingBlocksMenu()));

		// Routes, Blocks, Shift and Motion each offer the same seven shapes in the same order
		// (straight, curve, angle, angle-curve, curve-angle, angle-angle, S curve); they differ
		// only in their images and in which stencil family they create: cut, screen, pass and
		// dribble respectively.
		add(new StencilIconContainer("Routes", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightcut.png"),
						2, StraightCutStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedcut.png"), 
						2, CurvedCutStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angledcut.png"), 
						2, AngledCutStencil.class),
				new StencilIcon("Angle - Curve", createImageIcon("images/anglecurvecut.png"),
						2, AngleCurveCutStencil.class),
				new StencilIcon("Curve - Angle", createImageIcon("images/curvedanglecut.png"),
						2, CurveAngleCutStencil.class),
				new StencilIcon("Angle - Angle", createImageIcon("images/doubleanglecut.png"), 
						2, DoubleAngleCutStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doublecut.png"), 2,
						DoubleCurvedCutStencil.class) ) );

		// Blocks are drawn with the screen stencil classes.
		add(new StencilIconContainer("Blocks", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightscreen.png"), 2, StraightScreenStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedscreen.png"), 2, CurvedScreenStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angledscreen.png"), 2, AngledScreenStencil.class),
				new StencilIcon("Angle - Curve", createImageIcon("images/anglecurvescreen.png"),
						2, AngleCurveScreenStencil.class),
				new StencilIcon("Curve - Angle", createImageIcon("images/curvedanglescreen.png"),
						2, CurveAngleScreenStencil.class),
				new StencilIcon("Angle - Angle", createImageIcon("images/doubleanglescreen.png"),
						2, DoubleAngleScreenStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doublescreen.png"), 2,
						DoubleCurvedScreenStencil.class) ) );

		// Shift is drawn with the pass stencil classes.
		add(new StencilIconContainer("Shift", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angledpass.png"), 2, AngledPassStencil.class),
				new StencilIcon("Angle - Curve", createImageIcon("images/anglecurvepass.png"),
						2, AngleCurvePassStencil.class),
				new StencilIcon("Curve - Angle", createImageIcon("images/curvedanglepass.png"),
						2, CurveAnglePassStencil.class),
				new StencilIcon("Angle - Angle", createImageIcon("images/doubleanglepass.png"),
						2, DoubleAnglePassStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doublepass.png"), 2,
						DoubleCurvedPassStencil.class) ) );

		// Motion is drawn with the dribble stencil classes.
		add(new StencilIconContainer("Motion", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightdribble.png"), 
						2, StraightDribbleStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curveddribble.png"), 
						2, CurvedDribbleStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angleddribble.png"), 
						2, AngledDribbleStencil.class),
				new StencilIcon("Angle - Curve", createImageIcon("images/anglecurvedribble.png"),
						2, AngleCurveDribbleStencil.class),
				new StencilIcon("Curve - Angle", createImageIcon("images/curvedangledribble.png"),
						2, CurveAngleDribbleStencil.class),
				new StencilIcon("Angle - Angle", createImageIcon("images/doubleangledribble.png"),
						2, DoubleAngleDribbleStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doubledribble.png"), 2,
						DoubleCurvedDribbleStencil.class) ) );

		// A 2 by 4 grid with 2 pixel gaps has eight cells, so these five unlabeled tools leave
		// three free; past eight icons GridLayout keeps two rows and adds columns, so a ninth icon
		// would make five columns.
		add(new StencilIconContainer("Misc", new GridLayout(2, 4, 2, 2),
				new StencilIcon(null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
				new StencilIcon(null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
				new StencilIcon(null, createImageIcon("images/ball.png"), 0, BallStencil.class),
				new StencilIcon(null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
				new StencilIcon(null, createImageIcon("images/yardline.png"), 0, YardLineStencil.class) ) );
		
		// Like Misc, the shading tools are unlabeled icons.
		add(new StencilIconContainer("Shading", new MatrixLayout(1, 3, 2, 2),
				new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class),
				new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class),
				new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class) ) );

	}

}
