package com.wellarel.commons.text;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * A set of utility functions for doing things with HTML.
 * </p>
 */
public class HtmlUtils {
    /**
     * <p>
     * Verdict on whether two HTML strings should be considered logically the
     * same.
     * </p>
     * <p>
     * Mismatched tags are matched up regardless of their order. &lt;x
     * y=1&gt;&lt;a b=2&gt; is equal to &lt;a b=2&gt;&lt;x y=1&gt;, but not
     * &lt;a b=2&gt;&lt;x y=1&gt;&lt;b z=3&gt;.
     * </p>
     * <p>
     * The ordering of attributes within a tag does not matter. For example,
     * &lt;a href="1" title="hello thar"&gt; is the same as &lt;a title="hello
     * thar" href="1"&gt;. The "style" attribute is compared as a map of CSS
     * properties to values.
     * </p>
     * 
     * @param x first HTML string
     * @param y second HTML string
     * @return true if the HTML strings should be deemed equivalent, false if
     *         not.
     */
    public static boolean equals(final String x, final String y) {
        HtmlLexer lexX = new HtmlLexer(x);
        HtmlLexer lexY = new HtmlLexer(y);
        Set<Map<String, Object>> misMatchedX = new HashSet<Map<String, Object>>();
        Set<Map<String, Object>> misMatchedY = new HashSet<Map<String, Object>>();
        String xToken = "", yToken;

        // Any tokens left in y after x runs out make the strings differ, so "a" is not "a b".
        while ((xToken = lexX.nextToken()) != null) {
            yToken = lexY.nextToken();

            // No more tokens in Y but some in X.
            if (yToken == null)
                return false;

            // Text matches
            if (xToken.equals(yToken) && misMatchedX.size() == 0
                    && misMatchedY.size() == 0)
                continue;

            // Confirm that both tokens begin with a tag
            if ((yToken.charAt(0) != '<') || (xToken.charAt(0) != '<'))
                return false;

            // Sorted tag compare
            Map<String, Object> xAttrs = parseAttributes(xToken);
            Map<String, Object> yAttrs = parseAttributes(yToken);

            // Attribute maps compare without regard to order, and style compares as a map of CSS
            // properties.
            if (xAttrs.equals(yAttrs))
                continue;

            // Each miss added to the other's miss list
            if (misMatchedY.contains(xAttrs)) {
                misMatchedY.remove(xAttrs);
            } else
                misMatchedX.add(xAttrs);

            if (misMatchedX.contains(yAttrs)) {
                misMatchedX.remove(yAttrs);
            } else
                misMatchedY.add(yAttrs);
        }

        // More tokens in Y but none left in X.
        if (lexY.nextToken() != null)
            return false;

        return misMatchedX.size() == 0 && misMatchedY.size() == 0;
    }

    /**
     * lexAttributes may throw StringIndexOutOfBoundsException on a malformed tag, and this method
     * passes it through.
     */
    public static Map<String, Object> parseAttributes(final String xToken) {
        Map<String, Object> ret;
        ret = new HashMap<String, Object>(HtmlLexer.lexAttributes(xToken));
        String styleStr = (String) ret.get("style");
        if (styleStr != null)
            ret.put("style", HtmlLexer.lexCSSAttributes(styleStr));
        return ret;
    }

    /**
     * Returns true on the first non-whitespace character outside a tag. Entities such as "&nbsp;"
     * count as content.
     */
    public static boolean hasContent(String htmlString) {
        boolean inATag = false;
        for (int current = 0; current < htmlString.length(); current++) {
            switch (htmlString.charAt(current)) {
                case '\n':
                case '\r':
                case ' ':
                case '\t':
                    break;
                case '<':
                    inATag = true;
                    break;
                case '>':
                    inATag = false;
                    break;
                default:
                    if (!inATag)
                        return true;
            }
        }

        return false;
    }
}
