/*
 * Palette icon for one basketball player marker: the constructor builds a single
 * BasketballPlayerStencil template from the label and both flags. Each createStencil call copies
 * that template and moves the copy to the drop point.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.fastdraw.palette.StencilIcon;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Font;

import javax.swing.Icon;

/**
 * 篮球运动员StencilIcon.java
 */
public class BasketballPlayerStencilIcon extends StencilIcon{
	String text;
	boolean inCircle;
	boolean inverted;

	/**
	 * @param text			运动员标题
	 * @param inverted		是否反色
	 * @param inCircle		是否在圆圈里
	 * @param icon			图标
	 */
	public BasketballPlayerStencilIcon(String text, boolean inverted, boolean inCircle, int scale, Icon icon){
		super(null, icon, scale, BasketballPlayerStencil.class, arial.deriveFont(Font.BOLD, 10.0f));
		this.text = text;
		this.inCircle = inCircle;
		this.inverted = inverted;
		this.stencilTemplate = new BasketballPlayerStencil(text, 0, 0, 0, inCircle, inverted);
		this.renderPropsPalette.isPaletteIcon = true;
	}

	@Override
	public boolean startInEditMode(){
		return false;
	}
	
	@Override
	public Stencil createStencil(double x, double y){
		// Works on the result of copy(), so setPoint is never applied to stencilTemplate itself.
		BasketballPlayerStencil stencil = (BasketballPlayerStencil)stencilTemplate.copy();
		stencil.setPoint(x, y);
		return stencil;
	}
}
