package com.wellarel.commons.text;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This is a simple lexical analyzer for HTML. You can use it like this:
 * </p>
 * <code> HtmlLexer lexer = new HtmlLexer(someHtmlString);<br>
 *          String token;<br>
 *        <br>
 *          while((token = lexer.nextToken()) != null) {<br>
 *            ...process...<br>
 *          }<br></code>
 * 
 * <p>
 * <code>nextToken()</code> returns one HTML token at a time, advancing the
 * internal token cursor. If there is no token remaining, null will be returned.
 * The returned tokens will be the following character sequences:
 * </p>
 * <ol>
 * <li>String of whitespace consisting of spaces, tabs, carriage returns and new
 * lines reduced to a single space character &quot; &quot;.</li>
 * <li>Tags. These will be anything from &quot;&lt;&quot; to &quot;&gt;&quot; if
 * in the document. These include comments.</li>
 * <li>Amps &quot;&#38;&quot; to &quot;;&quot; representing the symbolic HTML
 * characters such as &quot;&#38;gt;&quot;.</li>
 * <li>Anything else will be returned as a word of characters up to the next
 * whitespace, &quot;&lt;&quot;, &quot;&gt;&quot; or &quot;&#38;&quot;.</li>
 * </ol>
 * <p>
 * You can get the token position of the last returned token with the call
 * <code>lastTokenPosition()</code> and get and set the cursor position (on a
 * character basis) with the <code>reset(int)</code> and
 * <code>currentPosition()</code> methods. The index used by the lexer will
 * equal the index (starting at 0) of the first character of text in its
 * respective token.
 * </p>
 * <p>
 * Additionally, a static method
 * <code>lexAttributes(<i>htmlString</i>)</code> is provided which will lex the
 * tag at the start of the given string (after leading whitespace) into
 * attributes. This will be done outside the context of the lexer and not
 * affect the state of the lexer.
 * </p>
 * <p>
 * You may get the stored value as a String using the
 * <code>attributes.get(&quot;<i>attribute_name</i>&quot;)</code> method. Each
 * value will be a String that is the value of the attribute between the
 * leading quote (which may have been single, double or no quote) and the
 * trailing quote which matched the same character. An attribute without a
 * value maps to the empty string.
 * </p>
 * <p>
 * The special key <code>TAG</code> maps to the name of the tag.
 * </p>
 */
public class HtmlLexer {
    /**
     * The lexer keeps no copy of the text; a mutable CharSequence changed between calls changes
     * what later tokens read.
     */
    CharSequence html;
    int cursor = 0;
    int lastTok = 0;
    int lastCursor = -1;
    static final String TAG = "TAG";

    public HtmlLexer(CharSequence html) {
        this.html = html;
    }

    /**
     * Get the next HTML token. A full token may be a tag (starting with
     * &quot;&lt;&quot; and ending with &quot;&gt;&quot;), a String of words or
     * white space or an HTML code that substitutes for a character, such as
     * &quot;&#38;gt;&quot; or &quot;&#38;#42;&quot;. Note also that the
     * <code>lastTokenPosition()</code> will return the cursor value for the
     * beginning of this token and the <code>currentPosition()</code> will
     * correspond to one character beyond the end of the token.
     * 
     * @return the next HTML token or null if at the end
     */
    public String nextToken() {
        try {
            // Recorded before dispatch so that lastTokenPosition() and pushBack() point at the
            // first character of the token about to be returned.
            lastTok = cursor;
            switch (html.charAt(cursor)) {
                case '<':
                    return nextTag();
                case '&':
                    return nextAmp();
                default:
                    if (isWhitespace(html.charAt(cursor))) {
                        // ... reduce it...
                        cursor++;
                        // Runs past the end on trailing whitespace; the resulting
                        // StringIndexOutOfBoundsException turns a final whitespace run into null
                        // instead of " ".
                        while (isWhitespace(html.charAt(cursor)))
                            cursor++;
                        return " ";
                    } else {
                        return nextWord();
                    }
            }
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Get the token position of the last token returned by nextToken().
     * 
     * @return the last token cursor position.
     */
    public int lastTokenPosition() {
        return lastTok;
    }

    /**
     * Get the character position of the next token that nextToken() will
     * retrieve.
     * 
     * @return the cursor position.
     */
    public int currentPosition() {
        return cursor;
    }

    /**
     * Lexes the tag at the start of the given string into a map of attribute
     * names to values. Leading whitespace is ignored. If the string does not
     * start with a tag, an empty map is returned. The tag name is stored under
     * the key <code>TAG</code>. Malformed input may cause a
     * <code>StringIndexOutOfBoundsException</code>.
     * 
     * @param text a tag with attributes
     * @return a map between tag attributes and values.
     */
    public static Map<String, String> lexAttributes(final String text) {
        Map<String, String> attributes = new HashMap<String, String>();
        int pos = 0;

        // Skip leading whitespace
        while (isWhitespace(text.charAt(pos)))
            pos++;
        if (text.charAt(pos++) != '<')
            return attributes;

        // Read the tag name after '<'
        int tagStart = pos++;
        while (!isWhitespace(text.charAt(pos)) && text.charAt(pos) != '>')
            pos++;
        attributes.put(TAG, text.substring(tagStart, pos));

        // A tag without a closing '>' reads past the end and throws
        // StringIndexOutOfBoundsException.
        while (text.charAt(pos) != '>') {
            // Ignore leading whitespace
            while (isWhitespace(text.charAt(pos)))
                pos++;

            // Make sure there's an attribute name starting at char after
            // whitespace. If not, we have a non-attribute character inside the
            // tag and begin looking again.
            if (!Character.isJavaIdentifierStart(text.charAt(pos++)))
                continue;

            int nameStart = pos - 1;
            // Alright, pick off the rest of the name...
            while (Character.isJavaIdentifierPart(text.charAt(pos))) {
                pos++;
            }
            String name = text.substring(nameStart, pos);

            // Find first non-whitespace character.
            while (isWhitespace(text.charAt(pos)))
                pos++;

            // If eq character does not immediately follow whitespace chars,
            // there is no value.
            if (text.charAt(pos) != '=') {
                attributes.put(name, "");
                continue;
            }

            // jump past '=' character
            pos++;

            // Check for leading quotes and mark index of content start
            int valStart = pos;
            char quote;
            // For a quoted value the opening quote is excluded; for an unquoted one ' ' serves as
            // the end marker, and the test below also stops at tab, CR, LF or '>'.
            switch (text.charAt(pos++)) {
                case '"':
                case '\'':
                    quote = text.charAt(pos - 1);
                    valStart++;
                    break;
                default:
                    quote = ' ';
                    break;
            }

            // Move pointer to end of content
            while ((text.charAt(pos) != quote)
                    && (quote != ' ' || (!isWhitespace(text.charAt(pos)) && text.charAt(pos) != '>')))
                pos++;
            // The closing quote is not skipped, so the next pass reads it as a non-identifier
            // character and drops it.
            attributes.put(name, filterAmp(text.substring(valStart, pos)));
        }

        return attributes;
    }

    /**
     * Splits on ';' and then ':', keeping only the text between the first and second ':'. For
     * "color: red; ;x" it yields {color=red}; a null string gives an empty map.
     */
    public static Map<String, String> lexCSSAttributes(final String css) {
        Map<String, String> attributes = new HashMap<String, String>();
        if (css == null)
            return attributes;
        String[] tokens = css.trim().split(";");

        for (String token : tokens) {
            String[] keyVal = token.trim().split(":");
            if (keyVal.length < 2)
                continue;
            if (keyVal[0].trim().equals(""))
                continue;
            attributes.put(keyVal[0].trim(), keyVal[1].trim());
        }

        return attributes;
    }

    /* Parse an HTML tag */
    private String nextTag() {
        int startPos = cursor++;
        int length = html.length();

        while ((cursor < length) && (html.charAt(cursor) != '>'))
            cursor++;

        // Without a '>' the tag runs to the end of the text; otherwise the '>' is included and the
        // cursor moves past it.
        return html.subSequence(startPos, (cursor == length) ? cursor
                : ++cursor).toString();
    }

    private String nextAmp() {
        int startPos = cursor++;
        int length = html.length();

        while ((cursor < length) && (html.charAt(cursor) != ';')
                && !isWhitespace(html.charAt(cursor))) {
            cursor++;
        }

        // At the end of the text this charAt throws, and nextToken() returns null for an
        // unfinished entity there. If the run stops at whitespace, only the '&' is returned.
        if (html.charAt(cursor) != ';')
            cursor = startPos;

        // For "&gt;x" this returns "&gt;" and leaves the cursor on 'x'.
        return html.subSequence(startPos, (cursor == length) ? cursor
                : ++cursor).toString();
    }

    /* Parse out a text token */
    private String nextWord() {
        int startPos = cursor++;
        // Always takes at least one character, so a stray '>' comes back as a one-character word.
        while (cursor < html.length() && !isTokenEnd(html.charAt(cursor))) {
            cursor++;
        }
        return html.subSequence(startPos, cursor).toString();
    }

    private static boolean isWhitespace(char c) {
        switch (c) {
            case '\n':
            case '\r':
            case '\t':
            case ' ':
                return true;
            default:
                return false;
        }
    }

    private static boolean isTokenEnd(char c) {
        switch (c) {
            case '\n':
            case '\r':
            case '\t':
            case ' ':
            case '<':
            case '>':
            case '&':
                return true;
            default:
                return false;
        }
    }

    public static String filterAmp(final String text) {
        String retText = text;
        try {
            int ampPos;
            int from = 0;

            // Each pass replaces the first entity at or after the scan position. If an entity
            // cannot be decoded, the text converted so far is returned.
            while ((ampPos = retText.indexOf('&', from)) != -1) {
                int semiPos = retText.indexOf(';', ampPos);
                if (semiPos == -1)
                    return retText;
                String escapeStr = retText.substring(ampPos, semiPos + 1);
                // Scanning resumes after the decoded value, so decoded text is not decoded again.
                String value = tagValue(escapeStr);
                retText = retText.substring(0, ampPos) + value + retText.substring(semiPos + 1);
                from = ampPos + value.length();
            }
            return retText;
        } catch (Exception e) {
            return retText;
        }
    }

    /**
     * Numeric entities are decimal only; "&#42;" gives '*' and a hex form throws
     * NumberFormatException. Names not listed become a single space.
     */
    public static String tagValue(final String escapedTag) {
        if (escapedTag.startsWith("&#"))
            return String.valueOf((char) Integer.parseInt(escapedTag.substring(
                    2, escapedTag.length() - 1)));

        if (escapedTag.equals("&lt;"))
            return "<";
        else if (escapedTag.equals("&gt;"))
            return ">";
        else if (escapedTag.equals("&amp;"))
            return "&";
        else if (escapedTag.equals("&nbsp;"))
            return String.valueOf((char) 0xA0);
        else if (escapedTag.equals("&quot;"))
            return "\"";
        else if (escapedTag.equals("&apos;"))
            return "\'";
        else if (escapedTag.equals("&"))
            return "&";
        else
            return " ";
    }

    public void reset(int startPoint) {
        // Remembers the cursor before the jump so callers can return to it through
        // getLastCursor().
        lastCursor = cursor;
        cursor = startPoint;
    }
    
    public int getLastCursor() {
        return lastCursor;
    }

    /**
     * Rewinds so the next nextToken() returns the last token again; this works only once per
     * token.
     */
    public void pushBack() {
        reset(lastTok);
    }
    
    public String nextTokenReverse() {
        // Reverse lexing reads the character just before the cursor, and lastTok marks the
        // exclusive end of the token.
        lastTok = cursor--;
        try {
            if (isWhitespace(html.charAt(cursor))) {
                cursor--;
                // ... reduce it...
                while (isWhitespace(html.charAt(cursor)))
                    cursor--;
                // Leaves the cursor on the first character of the whitespace run, so the next
                // reverse call continues before it.
                cursor++;
                return " ";
            } else {
                switch (html.charAt(cursor)) {
                    case '>':
                        return nextTagReverse();
                    case '&':
                        // A lone '&' is returned without moving further back; the cursor now sits
                        // on it.
                        return "&";
                    default:
                            return nextWordReverse();

                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    private String nextTagReverse() {
        while((cursor > 0) && (html.charAt(cursor) != '<'))
            cursor--;
        
        // The returned tag runs from '<' up to, but not including, the character at the old
        // cursor.
        return html.subSequence(cursor, lastTok).toString();
    }

    /* Parse out a text token */
    private String nextWordReverse() {
        while(cursor >= 0 && ! isTokenEnd(html.charAt(cursor))) {
            cursor--;
        }
        // The pre-increment undoes the loop overshoot, which can reach -1 at the start of the
        // text.
        return html.subSequence(++cursor, lastTok).toString();
    } 
}
