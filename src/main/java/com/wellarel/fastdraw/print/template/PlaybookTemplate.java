/*
 * Extends the layout template with the primitive sets a playbook prints (topic pages, frames,
 * plays, contents lines, covers, blank pages and coaching points) and a column-count setting.
 * addTo merges one template into a parent. getColor and getFont look first in the print style the
 * resolver holds under "style". convertToTrialTemplate adds a watermark text to allPages.
 */
package com.wellarel.fastdraw.print.template;

import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.LayoutTemplate;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.fastdraw.print.PrintStyle;

import java.awt.Color;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class PlaybookTemplate extends LayoutTemplate {
	@Attribute(required = false)
	public String			numColumns			= "prompt";

	@Element(required = false)
	public PrimitiveSet		thirdTopic			= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		quarterTopic		= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		frameElement		= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		playElement			= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		tocElement			= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		playbookCoverFirst	= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		playbookCoverOther	= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		chapterCoverFirst	= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		chapterCoverOther	= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		blankPage			= new PrimitiveSet();
	@Element(required = false)
	public PrimitiveSet		coachingPoints		= new PrimitiveSet();

	@Override
	public void addTo(LayoutTemplate parent) {
		super.addTo(parent);
		PlaybookTemplate template = (PlaybookTemplate) parent;
		template.thirdTopic.primitives.addAll(this.thirdTopic.primitives);
		template.quarterTopic.primitives.addAll(this.quarterTopic.primitives);
		template.frameElement.primitives.addAll(this.frameElement.primitives);
		template.playElement.primitives.addAll(this.playElement.primitives);
		template.tocElement.primitives.addAll(this.tocElement.primitives);
		template.playbookCoverFirst.primitives.addAll(this.playbookCoverFirst.primitives);
		template.playbookCoverOther.primitives.addAll(this.playbookCoverOther.primitives);
		template.chapterCoverFirst.primitives.addAll(this.chapterCoverFirst.primitives);
		template.chapterCoverOther.primitives.addAll(this.chapterCoverOther.primitives);
		template.blankPage.primitives.addAll(this.blankPage.primitives);
		template.coachingPoints.primitives.addAll(this.coachingPoints.primitives);
		if (template.numColumns.equals("prompt"))
			template.numColumns = this.numColumns;
	}

	@Override
	public PlaybookTemplate initErrorTemplate(String message) {
		super.initErrorTemplate(message);
		playElement.add(new ContentBlock(0, 0));
		frameElement.add(new PlayFrame(0, 0, "msg"));
		return this;
	}

	@Override
	public Color getColor(String id, Resolver resolver) {
		if (resolver != null && id != null) {
			PrintStyle style = (PrintStyle) resolver.getObject("style");
			if (style != null) {
				com.wellarel.commons.print.template.Color c = style.getColor(id, true);
				if (c != null)
					return c.getColor();
			}
		}
		return super.getColor(id, resolver);
	}

	@Override
	public Font getFont(String id, Resolver resolver) {
		if (resolver != null) {
			PrintStyle style = (PrintStyle) resolver.getObject("style");
			if (style != null) {
				return style.getFont(id, true);
			}
		}
		return super.getFont(id, resolver);
	}

	public void convertToTrialTemplate(String text) {
		// A last font named _watermark marks a template that was already converted, so repeated
		// calls add nothing; fonts must not be empty.
		if (!fonts.get(fonts.size() - 1).id.equals("_watermark")) {
			Font f = new Font("_watermark", "Sans Serif", 42f);
			f.bold = true;
			fonts.add(f);
			colors.add(new com.wellarel.commons.print.template.Color("_watermark", "EEEEDD"));
			Text word = new Text(text, 72, 144, "_watermark");
			// Spans from x 72 to 72 short of the right edge: a page width of 612 gives a width of
			// 468.
			word.width = pagewidth.intValue() - 144;
			word.align = "center";
			word.color = "_watermark";
			allPages.add(word);
		}
	}

}
