/*
 * A primitive with no size and nothing to draw that forces a page break during validation. At the
 * top of a page it validates as complete; anywhere else it is reported incomplete with the
 * page-break flag set.
 */
package com.wellarel.commons.print.template;

import java.awt.Graphics2D;

public class PageBreak extends Primitive {
	@Override
	public int getMaxX() {
		return 0;
	}

	@Override
	public void render(Graphics2D g, LayoutTemplate lt, int pageWidth) {
	}

	@Override
	public int getMaxY() {
		return 0;
	}

	@Override
	protected void validateImpl(LayoutTemplate lt, Resolver res, int pageWidth) throws CancelledException {
	}

	@Override
	public Validation<PageBreak> validate(int maxX, int maxY, boolean top, boolean split) {
		Validation<PageBreak> result;
		if (top)
			result = new Validation<PageBreak>(this);
		else
		{ result = new Validation<PageBreak>(this, false);
		  result.setPageBreak();
		}
		validated = true;
		return result;
	}
}
