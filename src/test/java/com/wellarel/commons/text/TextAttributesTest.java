package com.wellarel.commons.text;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.ui.editor.AttributeInfo;

import java.awt.Color;
import java.awt.Font;

import org.testng.annotations.Test;

public class TextAttributesTest {
	/**
	 * Runs nested in the text take their parents' style: a bold word inside a red span is bold
	 * and red, the italic word inside it bold, italic and red, and text after the span plain
	 * again.
	 */
	@Test
	public void nestedRunsInheritStyle() {
		Renderer renderer = new Renderer();
		renderer.setFont(new Font(Font.SERIF, Font.PLAIN, 12));
		renderer.setWidth(1000);
		renderer.setHtml("<span style='color:#ff0000'>red <b>bold <i>both</i></b></span> plain");
		// An unlimited height means no text is cut off, so every word can be found.
		renderer.layout(Integer.MAX_VALUE);

		TextAttributes bold = word(renderer, "bold");
		assertTrue(bold.isBold());
		assertFalse(bold.isItalic());
		assertEquals(bold.getForeground(), Color.red);
		TextAttributes both = word(renderer, "both");
		assertTrue(both.isBold() && both.isItalic());
		// The colour comes from the span and is not copied: both words hold the same Color
		// instance.
		assertSame(both.getForeground(), bold.getForeground());
		TextAttributes plain = word(renderer, "plain");
		// Text after the span goes back to the root attributes, which set no colour of their own.
		assertTrue(plain.isRoot());
		assertFalse(plain.isBold());
		assertNull(plain.getForeground());
	}

	/**
	 * Turning an attribute off for the next typed text overrides the inherited value instead of
	 * falling back to it, and leaves the other attributes inherited; a colour removed in a child
	 * run is removed for its text too.
	 */
	@Test
	public void negationOverridesParent() {
		// The run's parent is a bare root, so the blue and bold here belong to the run itself.
		TextAttributes run = new TextAttributes(new TextAttributes(), "<b>", 0);
		run.setBold(true);
		run.setForeground(Color.blue);

		// Bold(false) sets bold explicitly off on a child of the run. The run's bold is not
		// inherited, while its colour still is.
		TextAttributes notBold = new AttributeInfo.Bold(false).createPending(run, 3);
		assertFalse(notBold.isBold());
		assertEquals(notBold.getForeground(), Color.blue);
		assertSame(notBold.getParent(), run);

		TextAttributes noColour = new TextAttributes(run, "<span>", 3);
		// Setting null removes the colour rather than falling back to the parent's blue.
		noColour.setForeground(null);
		assertNull(noColour.getForeground());
		assertTrue(noColour.isBold());
	}

	/**
	 * A break tag with attributes or a closing slash breaks the line; a paragraph past the height
	 * leaves the text incomplete, so a printed page goes on with it, while closing tags alone do
	 * not; an ampersand run with regex characters is a plain token.
	 */
	@Test(timeOut = 10000)
	public void lineBreaksAndHeightLimitKeepAllTheText() {
		assertEquals(laidOut("one<br/>two", Integer.MAX_VALUE).rows.size(), 2);
		// 20 pixels hold only one 12-point line, so the second paragraph is left over.
		assertTrue(laidOut("<p style=\"margin:0in\">one</p><p style=\"margin:0in\">two</p>", 20).isIncomplete());
		// Closing tags after the last paragraph lay out nothing, so nothing is left over.
		assertFalse(laidOut("<p style=\"margin:0in\">one</p></body></html>", 20).isIncomplete());
		// The timeout fails a layout that loops instead of ending.
		assertFalse(laidOut("a &x+y; b", Integer.MAX_VALUE).isIncomplete());
	}

	private static Renderer laidOut(String html, int maxHeight) {
		Renderer renderer = new Renderer();
		renderer.setFont(new Font(Font.SERIF, Font.PLAIN, 12));
		renderer.setWidth(200);
		renderer.setHtml(html);
		renderer.layout(maxHeight);
		return renderer;
	}

	/**
	 * Returns the attributes of the first glyph run whose text is exactly the word, and fails if
	 * there is none.
	 */
	private static TextAttributes word(Renderer renderer, String word) {
		for (Renderer.GlyphRow row : renderer.rows)
			for (Chunk chunk : row)
				if (chunk instanceof Renderer.GlyphX && ((Renderer.GlyphX) chunk).text.equals(word))
					return chunk.getAttributes();
		throw new AssertionError(word + " not laid out");
	}
}
