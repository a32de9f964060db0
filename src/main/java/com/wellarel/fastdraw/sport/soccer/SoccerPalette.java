/*
 * Builds the soccer drawing palette as a column of labelled sections, which the constructor adds
 * in this order: positions, building blocks, passes, cuts, dribbles, miscellaneous items, shading
 * and player symbols. The pass section's contents depend on a preference read at construction. The
 * positions section is the only one rebuilt later: updatePositions empties it and refills it from
 * a Positions object, sorted by each position's sort value. That only works once the constructor
 * has stored the section.
 */
package com.wellarel.fastdraw.sport.soccer;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.PositionStencilIcon;
import com.wellarel.fastdraw.palette.SVGStencilIcon;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.GoalStencil;
import com.wellarel.fastdraw.stencil.HashPass1CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass1Stencil;
import com.wellarel.fastdraw.stencil.HashPass2CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass2Stencil;
import com.wellarel.fastdraw.stencil.HashPass3CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass3Stencil;
import com.wellarel.fastdraw.stencil.HashPass4CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass4Stencil;
import com.wellarel.fastdraw.stencil.HashPass5CurveStencil;
import com.wellarel.fastdraw.stencil.HashPass5Stencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;
import com.wellarel.fastdraw.stencil.svg.SVG;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;

public class SoccerPalette extends StencilPalette
{
	/**
	 * Kept so updatePositions can rebuild this one section. It is assigned in the constructor, and
	 * updatePositions dereferences it without a null check.
	 */
	StencilIconContainer  positionContainer;
	
	@Override
	public void updatePositions(Positions positions)
	{
		// Clearing first makes each call a full rebuild, so icons from earlier calls do not pile
		// up.
		positionContainer.removeAll();

		// Arrays.sort reorders the array returned by getPositionArray in place.
		Position[] p = positions.getPositionArray();
		Arrays.sort(p, new Comparator<Position>()
		{
			public int compare(Position x, Position y)
			{
				// Null entries compare equal to everything, so the sort leaves them wherever it
				// happens to; the loop below skips them.
				if (x == null || y == null) return 0;
				// Ascending by sort value: for x at 3 and y at 1 the result is 2, so y is placed
				// before x.
				return x.getSort() - y.getSort();
			}
		});
		for (Position p1 : p)
		{
			// Only active, non-null positions get an icon, so an inactive position vanishes from
			// the palette until a later call finds it active.
			if (p1 != null && p1.isActive())
			{
				positionContainer.add(new PositionStencilIcon(p1.getName(), 2));
			}
		}
		// Children were removed and added, so validate makes the container lay them out again.
		validate();
	}
	
	public SoccerPalette()
	{
		super();

		// Positions go first and start empty; the inline assignment keeps the reference that
		// updatePositions fills.
		add(positionContainer = new StencilIconContainer("Positions", new MatrixLayout(0, 4, 1, 1)));
		
		// This section is given a BuildingBlocksMenu and no icons.
		add(new StencilIconContainer("Building Blocks", new LeftSideLayout(0, 2, true), new BuildingBlocksMenu()));

		// The preference is read only here, defaulting to false, so toggling it affects palettes
		// built afterwards, not this one.
		if (ProgramSettings.getPreferences().getBoolean("general.allow.hashpass", false))
		{
			// With the preference on, the pass section holds 12 icons: the straight and curve
			// passes, then five hash passes and five curved hash passes.
			add(new StencilIconContainer("Pass", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class),
				new StencilIcon("Pass 1", createImageIcon("images/hashpass1.png"), 2, HashPass1Stencil.class),
				new StencilIcon("Pass 2", createImageIcon("images/hashpass2.png"), 2, HashPass2Stencil.class),
				new StencilIcon("Pass 3", createImageIcon("images/hashpass3.png"), 2, HashPass3Stencil.class),
				new StencilIcon("Pass 4", createImageIcon("images/hashpass4.png"), 2, HashPass4Stencil.class),
				new StencilIcon("Pass 5", createImageIcon("images/hashpass5.png"), 2, HashPass5Stencil.class),
				new StencilIcon("Curve 1", createImageIcon("images/hashcurve1.png"), 2, HashPass1CurveStencil.class),
				new StencilIcon("Curve 2", createImageIcon("images/hashcurve2.png"), 2, HashPass2CurveStencil.class),
				new StencilIcon("Curve 3", createImageIcon("images/hashcurve3.png"), 2, HashPass3CurveStencil.class),
				new StencilIcon("Curve 4", createImageIcon("images/hashcurve4.png"), 2, HashPass4CurveStencil.class),
				new StencilIcon("Curve 5", createImageIcon("images/hashcurve5.png"), 2, HashPass5CurveStencil.class)
			));
		}
		else
		{
			// With it off, only the straight and curve passes are offered.
			add(new StencilIconContainer("Pass", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class)
			));
		}
		
		// Six cut shapes; the dribble section below offers the same six labels with dribble
		// stencils.
		add(new StencilIconContainer("Cuts", new LeftSideLayout(0, 2, true),
			new StencilIcon("Straight", createImageIcon("images/straightcut.png"), 2, StraightCutStencil.class),
			new StencilIcon("Curve", createImageIcon("images/curvedcut.png"), 2, CurvedCutStencil.class),
			new StencilIcon("Angle", createImageIcon("images/angledcut.png"), 2, AngledCutStencil.class),
			new StencilIcon("Angle w/Curve", createImageIcon("images/anglecurvecut.png"), 2, AngleCurveCutStencil.class),
			new StencilIcon("Curve w/Angle", createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class),
			new StencilIcon("S Curve", createImageIcon("images/doublecut.png"), 2, DoubleCurvedCutStencil.class)
		));

		add(new StencilIconContainer("Dribbles", new LeftSideLayout(0, 2, true),
			new StencilIcon("Straight", createImageIcon("images/straightdribble.png"), 2, StraightDribbleStencil.class),
			new StencilIcon("Curve", createImageIcon("images/curveddribble.png"), 2, CurvedDribbleStencil.class),
			new StencilIcon("Angle", createImageIcon("images/angleddribble.png"), 2, AngledDribbleStencil.class),
			new StencilIcon("Angle w/Curve", createImageIcon("images/anglecurvedribble.png"), 2, AngleCurveDribbleStencil.class),
			new StencilIcon("Curve w/Angle", createImageIcon("images/curvedangledribble.png"), 2, CurveAngleDribbleStencil.class),
			new StencilIcon("S Curve", createImageIcon("images/doubledribble.png"), 2, DoubleCurvedDribbleStencil.class)
		));
		
		// GridLayout ignores the column count when rows is set, so five icons in 2 rows give (5 +
		// 1) / 2 = 3 columns, leaving the last cell empty. These icons carry no label.
		add(new StencilIconContainer("Misc", new GridLayout(2, 4, 2, 2),
			new StencilIcon(null, createImageIcon("images/ball.png"), 0, BallStencil.class),
			new StencilIcon(null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
			new StencilIcon(null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
			new StencilIcon(null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
			new StencilIcon(null, createImageIcon("images/goal.png"), 0, GoalStencil.class)
		));
		
		// Three unlabelled shading shapes, like the Misc icons.
		add(new StencilIconContainer("Shading", new MatrixLayout(1, 3, 2, 2),
			new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class),
			new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class),
			new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class)
		));
		
		// Eleven rows fix the grid: with 33 children, GridLayout computes (33 + 10) / 11 = 3
		// columns and fills them row by row. The JSpacer entries hold empty cells, so adding or
		// removing any child shifts every later symbol, and a 34th child would give (34 + 10) / 11
		// = 4 columns.
		add(new StencilIconContainer("Players", new GridLayout(11, 3, 0, 0),
			new SVGStencilIcon(SVG.D1),
			new SVGStencilIcon(SVG.D2),
			new SVGStencilIcon(SVG.D3),
			new SVGStencilIcon(SVG.D4),
			new SVGStencilIcon(SVG.BALL),
			new SVGStencilIcon(SVG.D6),
			new SVGStencilIcon(SVG.D7),
			new SVGStencilIcon(SVG.D8),
			new SVGStencilIcon(SVG.D9),
			new JSpacer(1,1),
			new JSpacer(1,1),
			new JSpacer(1,1),
			
			new SVGStencilIcon(SVG.T1),
			new SVGStencilIcon(SVG.I2),
			new SVGStencilIcon(SVG.T3),
			new SVGStencilIcon(SVG.I4),
			new SVGStencilIcon(SVG.BALL),
			new SVGStencilIcon(SVG.I6),
			new SVGStencilIcon(SVG.T7),
			new SVGStencilIcon(SVG.I8),
			new SVGStencilIcon(SVG.T9),
			new JSpacer(1,1),
			new JSpacer(1,1),
			new JSpacer(1,1),
			new JSpacer(1,1),
			
			new SVGStencilIcon(SVG.G2),
			new JSpacer(1,1),
			new SVGStencilIcon(SVG.G4),
			new SVGStencilIcon(SVG.BALL),
			new SVGStencilIcon(SVG.G6),
			new JSpacer(1,1),
			new SVGStencilIcon(SVG.G8),
			new JSpacer(1,1)
		));
	}
}
