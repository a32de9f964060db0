/*
 * Describes text attributes (foreground colour, background colour, bold, italic and underline) as
 * HTML tags for the rich-text editor. Each implementation gives its tag name and opening tag.
 * checkSimilarTag judges how an existing tag of the same name relates to it, and mergeSimilarTag
 * rewrites that tag's attributes. createPending builds a PendingAttributes that sets or clears the
 * property from a start position. A negation instance stands for removing the attribute rather
 * than applying it.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.HtmlLexer;
import com.wellarel.commons.text.TextAttributes;

import java.awt.Color;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface AttributeInfo {
	String tag();
	String startTag();
	boolean isNegation();
	SimilarTagAction checkSimilarTag(String other);
	String mergeSimilarTag(String tag);
	PendingAttributes createPending(TextAttributes attrs, int start);
	
	public static enum SimilarTagAction {
		KEEP,
		ELIDE,
		
		/**
		 * If there are no other open tags, move the tag up to the current position,
		 * otherwise behave the same as {@link #ELIDE}.
		 */
		MOVE_IF_UNCLOSED,
		MERGE
	}
	
	public static class ForegroundColor implements AttributeInfo {

		private boolean negation = false;
		private Color color;
		public static final String STYLE = "style";
		public static final String FOREGROUND_COLOR = "color";

		public ForegroundColor(Color color) {
			this.color = color;
		}
		
		/**
		 * The argument is not read. This always builds a negation with no colour, used to clear
		 * the foreground.
		 */
		public ForegroundColor(boolean b) {
			negation = true;
		}
		
		public String tag() {
			return "span";
		}

		public String startTag() {
			return "<span style='color:" + formatColor(color) + ";'>";
		}

		public boolean isNegation() {
			return negation;
		}
		
		/**
		 * The result follows from the other span's attributes. No style, or no color inside it,
		 * gives KEEP. The same colour, for a non-negation, gives ELIDE. A style holding only
		 * color, with exactly two lexed attributes, gives MOVE_IF_UNCLOSED; anything else gives
		 * MERGE. Example: #ff0000 against style='color:#ff0000;' gives ELIDE.
		 */
		public SimilarTagAction checkSimilarTag(String attrs) {
			Map<String, String> map = HtmlLexer.lexAttributes(attrs);
			if (!map.containsKey(STYLE))
				return SimilarTagAction.KEEP;
			Map<String, String> css = HtmlLexer.lexCSSAttributes(map.get(STYLE));
			if (!css.containsKey(FOREGROUND_COLOR))
				return SimilarTagAction.KEEP;
			if (!isNegation() && css.get(FOREGROUND_COLOR).equals(formatColor(color)))
				return SimilarTagAction.ELIDE;
			if (map.size() == 2 && css.size() == 1)
				return SimilarTagAction.MOVE_IF_UNCLOSED;
			return SimilarTagAction.MERGE;
		}

		public String mergeSimilarTag(String attrs) {
			// The color declaration must follow the opening quote or a semicolon and end in a
			// semicolon, so background-color is never matched. Example: style='font-size:12px;
			// color:#000000; x:y' becomes style='font-size:12px; x:y' for a negation, and keeps
			// its shape with #ff0000 swapped in for colour #ff0000. A null result means no match.
			Pattern p = Pattern.compile("(style=['\"](?:[^'\"]*; *)?)(color:[^ ;'\"]+;( ?))([^'\"]*)");
			Matcher matcher = p.matcher(attrs);
			if (!matcher.find())
				return null;
			StringBuffer sb = new StringBuffer();
			if (isNegation())
				matcher.appendReplacement(sb, "$1$4");
			else
				matcher.appendReplacement(sb, "$1color:" + formatColor(color) + ";$3$4");
			matcher.appendTail(sb);
			return sb.toString();
		}

		public PendingAttributes createPending(TextAttributes attrs, int start) {
			PendingAttributes pending = new PendingAttributes(attrs, this, start);
			if (isNegation())
				pending.setForeground(null);
			else
				pending.setForeground(color);
			return pending;
		}

		/**
		 * Lower-case hex with two digits per channel and the alpha dropped. Example: red 255,
		 * green 128, blue 0 gives #ff8000. BackgroundColor uses it too, so both classes compare
		 * against the same text.
		 */
		public static String formatColor(Color color) {
			return String.format(
					"#%02x%02x%02x", 
					color.getRed(), 
					color.getGreen(), 
					color.getBlue());
		}

	}

	public static class BackgroundColor implements AttributeInfo {

		private boolean negation = false;
		private Color color;
		public static final String STYLE = "style";
		public static final String BACKGROUND_COLOR = "background-color";

		public BackgroundColor(Color color) {
			this.color = color;
		}
		
		public BackgroundColor(boolean b) {
			negation = true;
		}
		
		public String tag() {
			return "span";
		}

		public String startTag() {
			return "<span style='background-color:" + AttributeInfo.ForegroundColor.formatColor(color) + ";'>";
		}

		public boolean isNegation() {
			return negation;
		}
		
		public SimilarTagAction checkSimilarTag(String attrs) {
			Map<String, String> map = HtmlLexer.lexAttributes(attrs);
			if (!map.containsKey(STYLE))
				return SimilarTagAction.KEEP;
			Map<String, String> css = HtmlLexer.lexCSSAttributes(map.get(STYLE));
			if (!css.containsKey(BACKGROUND_COLOR))
				return SimilarTagAction.KEEP;
			if (!isNegation() && css.get(BACKGROUND_COLOR).equals(AttributeInfo.ForegroundColor.formatColor(color)))
				return SimilarTagAction.ELIDE;
			if (map.size() == 2 && css.size() == 1)
				return SimilarTagAction.MOVE_IF_UNCLOSED;
			return SimilarTagAction.MERGE;
		}

		public String mergeSimilarTag(String attrs) {
			// Unlike the foreground pattern, the match stops before the semicolon, which stays in
			// group 3. The greedy group 1 lets the declaration sit anywhere in the style. Example:
			// style='background-color:#ffffff;' with colour #000000 becomes
			// style='background-color:#000000;'.
			Pattern p = Pattern.compile("(style=['\\\"][^'\\\"]*)(background-color:[^ ;'\\\"]+)([^'\\\"]*)");
			Matcher matcher = p.matcher(attrs);
			if (!matcher.find())
				return null;
			StringBuffer sb = new StringBuffer();
			if (isNegation())
				matcher.appendReplacement(sb, "$1$3");
			else
				matcher.appendReplacement(sb, "$1background-color:" + AttributeInfo.ForegroundColor.formatColor(color) + "$3");
			matcher.appendTail(sb);
			return sb.toString();
		}

		public PendingAttributes createPending(TextAttributes attrs, int start) {
			PendingAttributes pending = new PendingAttributes(attrs, this, start);
			if (isNegation())
				pending.setBackground(null);
			else
				pending.setBackground(color);
			return pending;
		}

	}

	public static class Bold implements AttributeInfo {

		private boolean negation = false;
		
		/**
		 * The flag is inverted: Bold(true) applies bold and Bold(false) builds the negation. The
		 * no-argument form also applies bold.
		 */
		public Bold(boolean negation) {
			this.negation = !negation;
		}
		
		public Bold() {
		}
		
		public String tag() {
			return "b";
		}

		public String startTag() {
			return "<b>";
		}

		public boolean isNegation() {
			return negation;
		}
		
		/**
		 * Any existing b tag yields ELIDE, whether or not this is a negation. mergeSimilarTag
		 * returns the attributes unchanged.
		 */
		public SimilarTagAction checkSimilarTag(String attrs) {
			return SimilarTagAction.ELIDE;
		}

		public String mergeSimilarTag(String attrs) {
			return attrs;
		}

		public PendingAttributes createPending(TextAttributes attrs, int start) {
			PendingAttributes pending = new PendingAttributes(attrs, this, start);
			pending.setBold(!isNegation());
			return pending;
		}

	}
	

	public static class Italic implements AttributeInfo {

		private boolean negation = false;
		
		/**
		 * As with Bold, the flag is inverted: Italic(true) applies italic and Italic(false) builds
		 * the negation.
		 */
		public Italic(boolean negation) {
			this.negation = !negation;
		}
		
		public Italic() {
		}
		
		public String tag() {
			return "i";
		}

		public String startTag() {
			return "<i>";
		}

		public boolean isNegation() {
			return negation;
		}
		
		public SimilarTagAction checkSimilarTag(String attrs) {
			return SimilarTagAction.ELIDE;
		}

		public String mergeSimilarTag(String attrs) {
			return attrs;
		}

		public PendingAttributes createPending(TextAttributes attrs, int start) {
			PendingAttributes pending = new PendingAttributes(attrs, this, start);
			pending.setItalic(!isNegation());
			return pending;
		}

	}
	
	public static class Underline implements AttributeInfo {

		private boolean negation = false;
		
		/**
		 * As with Bold, the flag is inverted: Underline(true) applies underline and
		 * Underline(false) builds the negation.
		 */
		public Underline(boolean negation) {
			this.negation = !negation;
		}
		
		public Underline() {
		}
		
		public String tag() {
			return "u";
		}

		public String startTag() {
			return "<u>";
		}

		public boolean isNegation() {
			return negation;
		}
		
		public SimilarTagAction checkSimilarTag(String attrs) {
			return SimilarTagAction.ELIDE;
		}

		public String mergeSimilarTag(String attrs) {
			return attrs;
		}

		public PendingAttributes createPending(TextAttributes attrs,  int start) {
			PendingAttributes pending = new PendingAttributes(attrs, this, start);
			pending.setUnderline(!isNegation());
			return pending;
		}

	}
	
}
