/*
 * Lays out a RootedTemplate by resolving a copy of its root and repeatedly validating it into
 * content blocks on pages. A new page starts when the current page has no further block.
 * Page-source sections are validated into whole pages and then force the next block onto a new
 * page. pages and page are shared state that initJob resets before each layout.
 */
package com.wellarel.commons.print;

import com.wellarel.commons.Commons;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Root;
import com.wellarel.commons.print.template.RootedTemplate;

import java.awt.print.PageFormat;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * General template based printing. Extend this class for a custom template printer with custom Resolver.
 */
public class RootedTemplatePrinter extends Printer {
	/**
	 * The page currently being filled; null means the next block starts a new page.
	 */
	private Page page = null;
	private PageFormat pageFormat = null;

	public RootedTemplatePrinter(RootedTemplate template, String title, Resolver resolver) {
		super(template, title, resolver);
	}

	public RootedTemplate getTemplate() {
		return (RootedTemplate) super.getTemplate();
	}

	public JFrame getAppFrame() {
		return Commons.getAppFrame();
	}

	/**
	 * Return true to hand the PDF page graphics to the Renderer.
	 */
	protected boolean useTextForPDF() {
		return true;
	}

	public void layoutPages(PageFormat pageFormat) {
		initJob(pageFormat);
		// Works on a copy so the template's own root stays unresolved for later layouts.
		layoutPages((Root) getTemplate().root.copy());
	}

	protected void layoutPages(Root root) {
		try {
			root.resolve(getTemplate(), resolver);
		} catch (CancelledException ignore) {
			ignore.printStackTrace();
			return;
		}

		// Each pass either appends page-source pages or fills one content block, until the root
		// reports it is validated.
		while (!root.isValidated()) {
			if (root.startsWithPageSource()) {
				// Forced page break
				page = null;
				// New page numbers continue from pages.size() + 1.
				pages.addAll(root.validatePageSources(pages.size() + 1, pageFormat));
			} else {
				ContentBlock cb = nextContentBlock();
				// The root is validated against the block's width and height, and the resulting
				// primitives are placed on the current page.
				PrimitiveSet ps = (PrimitiveSet) root.validate(cb.getWidth(), cb.getHeight(), true, true).getResult();
				placeOnPage(ps);
			}
		}
	}

	protected void initJob(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		pages = new ArrayList<Page>();
		page = null;
	}

	private void placeOnPage(PrimitiveSet ps) {
		assert ps != null;
		page.getCb().add(ps);
		ps.place(page);
	}

	private ContentBlock nextContentBlock() {
		// A page is created when there is none or it has no further block. It is numbered
		// pages.size() + 1, so the first page is 1.
		if (page == null || !page.nextContentBlock())
			pages.add(page = new Page(pages.size() + 1, template, resolver));
		return page.getCb();
	}
}
