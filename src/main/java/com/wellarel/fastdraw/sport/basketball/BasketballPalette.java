/*
 * Builds the basketball drawing palette as a fixed series of titled StencilIconContainer sections,
 * added one after another in the constructor, so the order of the add calls is the order in which
 * the sections are added. Player markers use BasketballPlayerStencilIcon, which carries its own
 * player template. Every other icon is a StencilIcon tied to a stencil class. One user preference,
 * read once during construction, decides whether the Pass section offers only straight and curved
 * passes or also the numbered hash variants. updatePositions does nothing, so the palette keeps
 * the icons it was built with.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.commons.ui.layout.JSpacer;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.palette.BuildingBlocksMenu;
import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.palette.StencilIconContainer;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveCutStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveDribbleStencil;
import com.wellarel.fastdraw.stencil.AngleDoubleCurveScreenStencil;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurveAngleCutStencil;
import com.wellarel.fastdraw.stencil.CurveAngleDribbleStencil;
import com.wellarel.fastdraw.stencil.CurveAngleScreenStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedCutStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.DoubleCurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
import com.wellarel.fastdraw.stencil.HandoffStencil;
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
import com.wellarel.fastdraw.stencil.HoopStencil;
import com.wellarel.fastdraw.stencil.OvalShadingStencil;
import com.wellarel.fastdraw.stencil.RectangleShadingStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TheGunStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

import java.awt.GridLayout;
import java.util.prefs.Preferences;

/**
 * 篮球图标库
 * 
 */
public class BasketballPalette extends StencilPalette{
	
	public BasketballPalette(){
		super();
		// Preferences are read only here, for the hash-pass choice below, so changing that setting
		// affects only palettes built afterwards.
		Preferences prefs = ProgramSettings.getPreferences();
		// Fifteen player icons fill the 3-row, 5-column grid with 2-pixel gaps. Labels 1 to 5 come
		// first with inCircle true, then x1 to x5, then 1 to 5 again, both of these groups with
		// inverted and inCircle false.
		StencilIconContainer container = new StencilIconContainer("Positions", new GridLayout(3,5,2,2), 
				new BasketballPlayerStencilIcon("1", false, true, 0, createImageIcon("images/player1wb.png")),
				new BasketballPlayerStencilIcon("2", false, true, 0, createImageIcon("images/player2wb.png")),
				new BasketballPlayerStencilIcon("3", false, true, 0, createImageIcon("images/player3wb.png")),
				new BasketballPlayerStencilIcon("4", false, true, 0, createImageIcon("images/player4wb.png")),
				new BasketballPlayerStencilIcon("5", false, true, 0, createImageIcon("images/player5wb.png")),
				new BasketballPlayerStencilIcon("x1", false, false, 0, createImageIcon("images/player1x.png")),
				new BasketballPlayerStencilIcon("x2", false, false, 0, createImageIcon("images/player2x.png")),
				new BasketballPlayerStencilIcon("x3", false, false, 0, createImageIcon("images/player3x.png")),
				new BasketballPlayerStencilIcon("x4", false, false, 0, createImageIcon("images/player4x.png")),
				new BasketballPlayerStencilIcon("x5", false, false, 0, createImageIcon("images/player5x.png")),
				new BasketballPlayerStencilIcon("1", false, false, 0, createImageIcon("images/player1.png")),
				new BasketballPlayerStencilIcon("2", false, false, 0, createImageIcon("images/player2.png")),
				new BasketballPlayerStencilIcon("3", false, false, 0, createImageIcon("images/player3.png")),
				new BasketballPlayerStencilIcon("4", false, false, 0, createImageIcon("images/player4.png")),
				new BasketballPlayerStencilIcon("5", false, false, 0, createImageIcon("images/player5.png"))
		);
		// The local variable is reused for the next section; reassigning it later does not remove
		// this container, which has already been added.
		add(container);
		
		// The 2 by 4 grid holds the eight combined labels in the order 1/2 to 4/5: the first four
		// with inCircle true, the last four with it false.
		container = new StencilIconContainer("Combo Positions", new GridLayout(2, 4, 2, 2),
				new BasketballPlayerStencilIcon("1/2", false, true, 0, createImageIcon("images/player12wb.png")),
				new BasketballPlayerStencilIcon("2/3", false, true, 0, createImageIcon("images/player23wb.png")),
				new BasketballPlayerStencilIcon("3/4", false, true, 0, createImageIcon("images/player34wb.png")),
				new BasketballPlayerStencilIcon("4/5", false, true, 0, createImageIcon("images/player45wb.png")),
				new BasketballPlayerStencilIcon("1/2", false, false, 0, createImageIcon("images/player12.png")),
				new BasketballPlayerStencilIcon("2/3", false, false, 0, createImageIcon("images/player23.png")),
				new BasketballPlayerStencilIcon("3/4", false, false, 0, createImageIcon("images/player34.png")),
				new BasketballPlayerStencilIcon("4/5", false, false, 0, createImageIcon("images/player45.png"))
		);
		add(container);
		
		// This section holds a single BuildingBlocksMenu rather than icons, in the same
		// LeftSideLayout(0, 2, true) that the line sections below use.
		add(new StencilIconContainer("Building Blocks", new LeftSideLayout(0, 2, true), new BuildingBlocksMenu()));
		
		// Preferences.getBoolean returns the default false when the key is missing or its value is
		// not a valid boolean, so by default only the two plain pass icons appear.
		if(prefs.getBoolean("general.allow.hashpass", false) == true) {
			// With the preference on, the section lists twelve icons: straight and curved pass,
			// hash passes 1 to 5, then hash curves 1 to 5, all with third argument 2.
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
					new StencilIcon("Curve 5", createImageIcon("images/hashcurve5.png"), 2, HashPass5CurveStencil.class)));
		}
		else {
			// Same first two icons as the enabled branch, so turning the preference on only adds
			// the ten hash entries after them.
			add(new StencilIconContainer("Pass", new LeftSideLayout(0, 2, true),
					new StencilIcon("Straight", createImageIcon("images/straightpass.png"), 2, StraightPassStencil.class),
					new StencilIcon("Curve", createImageIcon("images/curvedpass.png"), 2, CurvedPassStencil.class)));	
		}
			
		// Cuts, Screens and Dribbles share one pattern: seven icons in the same shape order
		// (straight, curve, angle, angle then curve, curve then angle, S curve, angle then S
		// curve), each with third argument 2.
		add(new StencilIconContainer("Cuts", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightcut.png"), 2, StraightCutStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedcut.png"), 2, CurvedCutStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angledcut.png"), 2, AngledCutStencil.class),
				new StencilIcon("Angle w/Curve", createImageIcon("images/anglecurvecut.png"), 2, AngleCurveCutStencil.class),
				new StencilIcon("Curve w/Angle", createImageIcon("images/curvedanglecut.png"), 2, CurveAngleCutStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doublecut.png"), 2, DoubleCurvedCutStencil.class),
				new StencilIcon("Angle w/S Curve", createImageIcon("images/angledoublecut.png"), 2, AngleDoubleCurveCutStencil.class)
		));
		
		// Matches Cuts entry for entry, with screen images and stencil classes in the same shape
		// order.
		add(new StencilIconContainer("Screens", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightscreen.png"), 2, StraightScreenStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curvedscreen.png"), 2, CurvedScreenStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angledscreen.png"), 2, AngledScreenStencil.class),
				new StencilIcon("Angle w/Curve", createImageIcon("images/anglecurvescreen.png"), 2, AngleCurveScreenStencil.class),
				new StencilIcon("Curve w/Angle", createImageIcon("images/curvedanglescreen.png"), 2, CurveAngleScreenStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doublescreen.png"), 2, DoubleCurvedScreenStencil.class),
				new StencilIcon("Angle w/S Curve", createImageIcon("images/angledoublescreen.png"), 2, AngleDoubleCurveScreenStencil.class)
		));
		
		// Matches Cuts and Screens entry for entry, with dribble images and stencil classes.
		add(new StencilIconContainer("Dribbles", new LeftSideLayout(0, 2, true),
				new StencilIcon("Straight", createImageIcon("images/straightdribble.png"), 2, StraightDribbleStencil.class),
				new StencilIcon("Curve", createImageIcon("images/curveddribble.png"), 2, CurvedDribbleStencil.class),
				new StencilIcon("Angle", createImageIcon("images/angleddribble.png"), 2, AngledDribbleStencil.class),
				new StencilIcon("Angle w/Curve", createImageIcon("images/anglecurvedribble.png"), 2, AngleCurveDribbleStencil.class),
				new StencilIcon("Curve w/Angle", createImageIcon("images/curvedangledribble.png"), 2, CurveAngleDribbleStencil.class),
				new StencilIcon("S Curve", createImageIcon("images/doubledribble.png"), 2, DoubleCurvedDribbleStencil.class),
				new StencilIcon("Angle w/S Curve", createImageIcon("images/angledoubledribble.png"), 2, AngleDoubleCurveDribbleStencil.class)
		));
		
		// The array has twenty entries, which is 4 times 5. The first nine are hoop, flag, cone,
		// handoff and free text with a spacer between pairs. The other eleven are the ball, nine
		// inverted player icons (inverted true, inCircle false) and one closing spacer. Adding an
		// icon without dropping a spacer changes that count of 20.
		MatrixPanel pnl = new MatrixPanel(4, 5, 2, 2, new Object[]{
			new StencilIcon(null, createImageIcon("images/hoop.png"), 0, HoopStencil.class),
			new JSpacer(1, 1),	
			new StencilIcon(null, createImageIcon("images/flag.png"), 0, FlagStencil.class),
			new JSpacer(1, 1),
			new StencilIcon(null, createImageIcon("images/cone.png"), 0, ConeStencil.class),
			new StencilIcon(null, createImageIcon("images/handoff.png"), 0, HandoffStencil.class),
			new JSpacer(1, 1),
			new StencilIcon(null, createImageIcon("images/freetext.png"), 0, FreeTextStencil.class),
			new JSpacer(1, 1),
			
			new StencilIcon(null, createImageIcon("images/ball.png"), 0, BallStencil.class),
			new BasketballPlayerStencilIcon("1", true, false, 0, createImageIcon("images/player1inv.png")),
			new BasketballPlayerStencilIcon("2", true, false, 0, createImageIcon("images/player2inv.png")),
			new BasketballPlayerStencilIcon("3", true, false, 0, createImageIcon("images/player3inv.png")),
			new BasketballPlayerStencilIcon("4", true, false, 0, createImageIcon("images/player4inv.png")),
			new BasketballPlayerStencilIcon("5", true, false, 0, createImageIcon("images/player5inv.png")),
			new BasketballPlayerStencilIcon("1/2", true, false, 0, createImageIcon("images/player12inv.png")),
			new BasketballPlayerStencilIcon("2/3", true, false, 0, createImageIcon("images/player23inv.png")),
			new BasketballPlayerStencilIcon("3/4", true, false, 0, createImageIcon("images/player34inv.png")),
			new BasketballPlayerStencilIcon("4/5", true, false, 0, createImageIcon("images/player45inv.png")),
			new JSpacer(1, 1)
		});
		// A non-opaque Swing component does not paint its own background, so the container's
		// background shows behind the icons.
		pnl.setOpaque(false);
		// Misc places the matrix panel and the gun icon in LeftSideLayout(0, 5, true), with 5
		// where the other sections pass 2. The gun uses third argument 2, like the line icons.
		add(new StencilIconContainer("Misc", new LeftSideLayout(0, 5, true),
				pnl,
				new StencilIcon(null, createImageIcon("images/thegun.png"), 2, TheGunStencil.class)));
		
		// MatrixLayout(1, 3, 2, 2) is given exactly three shading icons, each with third argument
		// 0, like the single-object icons in Misc.
		add(new StencilIconContainer("Shading", new MatrixLayout(1, 3, 2, 2),
				new StencilIcon(null, createImageIcon("images/shading-rect.png"), 0, RectangleShadingStencil.class),
				new StencilIcon(null, createImageIcon("images/shading-oval.png"), 0, OvalShadingStencil.class),
				new StencilIcon(null, createImageIcon("images/shading-trap.png"), 0, TrapezoidShadingStencil.class)
		));
	}

	/**
	 * Leaves the palette as built; no icon depends on the given positions.
	 */
	@Override
	public void updatePositions(Positions pos) {
	}
}
