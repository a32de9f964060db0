/*
 * Builds the standard drawing palette as a vertical run of titled StencilIconContainer sections,
 * each holding icons that create a given stencil class when used. The constructor adds the
 * sections once, in display order, and keeps the Positions section in a field; that section is
 * given no icons there, so updatePositions has to be called with the current Positions to fill it,
 * and can be called again to rebuild it. What the Pass section holds depends on a preference that
 * is read only at construction time.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.commons.ui.layout.MatrixLayout;
import com.wellarel.fastdraw.ProgramSettings;
import com.wellarel.fastdraw.position.Position;
import com.wellarel.fastdraw.position.Positions;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BallStencil;
import com.wellarel.fastdraw.stencil.ConeStencil;
import com.wellarel.fastdraw.stencil.CurvedCutStencil;
import com.wellarel.fastdraw.stencil.CurvedDribbleStencil;
import com.wellarel.fastdraw.stencil.CurvedPassStencil;
import com.wellarel.fastdraw.stencil.CurvedScreenStencil;
import com.wellarel.fastdraw.stencil.FlagStencil;
import com.wellarel.fastdraw.stencil.FreeTextStencil;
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
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.wellarel.fastdraw.stencil.TrapezoidShadingStencil;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Comparator;

public class GenericPalette extends StencilPalette 
{
  /**
   * Holds the Positions section so that updatePositions can clear and refill it without touching
   * the other sections.
   */
  StencilIconContainer positionContainer;

  public void updatePositions(Positions positions)
  {
    // Clearing first means each call fully replaces the icons, so repeated calls never pile up
    // duplicate entries.
    positionContainer.removeAll();
    // The returned array is sorted in place below and may hold null slots, which both the
    // comparator and the loop tolerate.
    Position[] positionArr = positions.getPositionArray();

    // Sort positions in "sort" order
    Arrays.sort(positionArr, new Comparator<Position>(){
      public int compare(Position p1, Position p2)
      {
        // A null entry compares equal to everything, so it stays wherever the sort leaves it and
        // is dropped by the loop below.
        if (p1 == null || p2 == null) return 0;
        // Orders ascending by sort value: for sort values 3 and 1 this returns 2, so the position
        // with sort 1 comes first.
        return p1.getSort()-p2.getSort();
      }
    });

    // Only non-null, active positions get an icon, and each icon is built from the position's name
    // alone, because PositionStencilIcon looks the position up again in the current project.
    for (Position p : positionArr)
      if (p != null && p.isActive()) 
        positionContainer.add(new PositionStencilIcon(p.getName(), 2));
    // Validating after the children change lets the layout resize the Positions section to its new
    // icon count.
    validate();
  }

  /**
   * Each add appends a section below the previous one, so the order of these calls is the order
   * the sections appear in the palette.
   */
  public GenericPalette() 
  {
    // Positions
    add(positionContainer = new StencilIconContainer("Positions", new MatrixLayout(0,4,1,1)));

    // Building Blocks Menu
    add(new StencilIconContainer("Building Blocks", new LeftSideLayout(0,2,true),
      new BuildingBlocksMenu()));

    // Pass
    if (ProgramSettings.getPreferences().getBoolean("general.allow.hashpass", false))
    {
    // With the preference on, the Pass section shows the two plain pass icons, then five numbered
    // hash passes and their five curved forms; with it off or unset, only the two plain icons
    // appear. The flag is read here only, so a later change takes effect only in a newly built
    // palette.
    add(new StencilIconContainer("Pass", new LeftSideLayout(0,2,true),
      new StencilIcon("Straight",createImageIcon("images/straightpass.png"),2, 
        StraightPassStencil.class),
      new StencilIcon("Curve",createImageIcon("images/curvedpass.png"),2,
        CurvedPassStencil.class),
      new StencilIcon("Pass 1",createImageIcon("images/hashpass1.png"),2, 
        HashPass1Stencil.class),
      new StencilIcon("Pass 2",createImageIcon("images/hashpass2.png"),2, 
        HashPass2Stencil.class),
      new StencilIcon("Pass 3",createImageIcon("images/hashpass3.png"),2, 
        HashPass3Stencil.class),
      new StencilIcon("Pass 4",createImageIcon("images/hashpass4.png"),2, 
        HashPass4Stencil.class),
      new StencilIcon("Pass 5",createImageIcon("images/hashpass5.png"),2, 
        HashPass5Stencil.class),
      new StencilIcon("Curve 1",createImageIcon("images/hashcurve1.png"),2, 
        HashPass1CurveStencil.class),
      new StencilIcon("Curve 2",createImageIcon("images/hashcurve2.png"),2, 
        HashPass2CurveStencil.class),
      new StencilIcon("Curve 3",createImageIcon("images/hashcurve3.png"),2, 
        HashPass3CurveStencil.class),
      new StencilIcon("Curve 4",createImageIcon("images/hashcurve4.png"),2, 
        HashPass4CurveStencil.class),
      new StencilIcon("Curve 5",createImageIcon("images/hashcurve5.png"),2, 
        HashPass5CurveStencil.class)
    ));
    }
    else
    add(new StencilIconContainer("Pass", new LeftSideLayout(0,2,true),
      new StencilIcon("Straight",createImageIcon("images/straightpass.png"),2, 
        StraightPassStencil.class),
      new StencilIcon("Curve",createImageIcon("images/curvedpass.png"),2,
        CurvedPassStencil.class)
    ));

    // Cut
    add(new StencilIconContainer("Solid", new LeftSideLayout(0,2,true),
      new StencilIcon("Straight",createImageIcon("images/straightcut.png"),2, 
        StraightCutStencil.class),
      new StencilIcon("Curve",createImageIcon("images/curvedcut.png"),2,
        CurvedCutStencil.class),
      new StencilIcon("Angle",createImageIcon("images/angledcut.png"),2, 
        AngledCutStencil.class)
    ));

    // Dribble
    add(new StencilIconContainer("Wavy", new LeftSideLayout(0,2,true),
      new StencilIcon("Straight",createImageIcon("images/straightdribble.png"),2, 
        StraightDribbleStencil.class),
      new StencilIcon("Curve",createImageIcon("images/curveddribble.png"),2, 
        CurvedDribbleStencil.class),
      new StencilIcon("Angle",createImageIcon("images/angleddribble.png"),2, 
        AngledDribbleStencil.class)
    ));

    // Screen
    add(new StencilIconContainer("Block", new LeftSideLayout(0,2,true),
      new StencilIcon("Straight",createImageIcon("images/straightscreen.png"),2, 
        StraightScreenStencil.class),
      new StencilIcon("Curve",createImageIcon("images/curvedscreen.png"),2, 
        CurvedScreenStencil.class),
      new StencilIcon("Angle",createImageIcon("images/angledscreen.png"),2, 
        AngledScreenStencil.class)
    ));

    // Ball/Cone/Flag/Text
    add(new StencilIconContainer("Misc", new GridLayout(2,4,2,2),
      new StencilIcon(null,createImageIcon("images/ball.png"),0, BallStencil.class),
      new StencilIcon(null,createImageIcon("images/cone.png"),0, ConeStencil.class),
      new StencilIcon(null,createImageIcon("images/flag.png"),0, FlagStencil.class),
      new StencilIcon(null,createImageIcon("images/freetext.png"),0,FreeTextStencil.class)
    ));
    
    // Shading
    add(new StencilIconContainer("Shading", new MatrixLayout(1,3,2,2),
      new StencilIcon(null,createImageIcon("images/shading-rect.png"),0, 
        RectangleShadingStencil.class),
      new StencilIcon(null,createImageIcon("images/shading-oval.png"),0, 
        OvalShadingStencil.class),
      new StencilIcon(null,createImageIcon("images/shading-trap.png"),0, 
        TrapezoidShadingStencil.class)
    ));
  }
}
