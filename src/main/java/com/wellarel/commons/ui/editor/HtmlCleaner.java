/*
 * Reduces pasted HTML to a small subset of markup for the editor, and in list or table context
 * splits it into one HTML document per top-level list item or table cell. The constructor maps tag
 * types to handler objects, then runs the Swing parser over the input. The Parser callback routes
 * each start and end tag to its handler and appends text and line breaks to a shared builder.
 * Handlers share counters for nesting depth, paragraph depth, column and item position, so their
 * effect depends on the order of tags in the input. Results are read through the getters after
 * construction.
 */
package com.wellarel.commons.ui.editor;

import com.wellarel.commons.text.HtmlLexer;
import com.wellarel.commons.util.ArrayList2D;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Each instance processes one input, entirely inside its constructor; the getters only read the
 * state left behind.
 */
public class HtmlCleaner {

    /**
     * One handler object per kind of tag, looked up in tagMap by the parser callback.
     */
    private interface TagHandler {
        void startTag(HTML.Tag tag, MutableAttributeSet attributeSet);

        void endTag(HTML.Tag tag);
    }

    /**
     * Receives parser events and forwards them to the handlers; the empty overrides below make
     * comments, parse errors and end-of-line notices leave no trace in the output.
     */
    private class Parser extends HTMLEditorKit.ParserCallback {

        @Override
        public void flush() throws BadLocationException {
        }

        @Override
        public void handleComment(char[] charArray, int pos) {
        }

        @Override
        public void handleEndOfLineString(String eol) {
        }

        @Override
        public void handleError(String errorMsg, int pos) {
        }

        @Override
        public void
        handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributeSet, int pos) {
            // Of the tags reported without content, only a line break is kept.
            if (tag.equals(HTML.Tag.BR)) {
                result.append("<br>\n");
            }
        }

        @Override
        public void
        handleStartTag(HTML.Tag tag, MutableAttributeSet attributeSet, int pos) {
            // Tags missing from tagMap are dropped, but the text inside them still reaches
            // handleText.
            TagHandler tagHandler = tagMap.get(tag);
            if (tagHandler != null) {
                tagHandler.startTag(tag, attributeSet);
            }
        }

        @Override
        public void handleEndTag(HTML.Tag tag, int pos) {
            TagHandler tagHandler = tagMap.get(tag);
            if (tagHandler != null) {
                tagHandler.endTag(tag);
            }
        }

        @Override
        public void handleText(char[] data, int pos) {
            // Text inside head, script, style or title is suppressed while skipLevel is above
            // zero.
            if (skipLevel == 0) {
                String text = new String(data);
                // Only angle brackets are re-escaped here, so a literal < in the text cannot be
                // read back as markup.
                text = text.replaceAll("<", "&lt;");
                text = text.replaceAll(">", "&gt;");
                result.append(text);
            }
        }
    }

    /**
     * countP counts outermost paragraphs; countList and countTable count top-level lists and
     * tables, and a second one of either sets isError.
     */
    private int countP, countList, countTable;
    /**
     * Depth of open paragraph-type, list and table elements; a list or table counts as top-level
     * only when opened at depth 0, so a list inside a div is flattened into paragraphs.
     */
    private int nestingLevel;
    /**
     * Depth of paragraph-type elements alone, used to merge nested blocks into one p element.
     */
    private int pLevel;
    /**
     * Index of the current cell within its row, reset at each row start.
     */
    private int tableColumn;
    private int itemIndex;
    /**
     * A counter rather than a flag, so nested skipped tags only resume text once all have closed.
     */
    private int skipLevel;

    /**
     * Set from the last list start tag seen, nested ones included.
     */
    private boolean bulleted;
    private boolean isError;
    private boolean inList;
    private boolean inTable;
    private boolean textOnly;

    /**
     * Replaced, not cleared, at each top-level list item or table cell, so each item collects into
     * its own builder.
     */
    private StringBuilder result = new StringBuilder();
    private Map<HTML.Tag, TagHandler> tagMap = new HashMap<>();
    /**
     * Both stay null until a top-level list or table is opened outside text context.
     */
    private ArrayList<String> listItems;
    private ArrayList2D<String> tableData;

    /**
     * Re-emits the tag with every attribute dropped.
     */
    private TagHandler noAttributeHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            result.append("<").append(tag.toString()).append(">");
        }

        @Override
        public void endTag(HTML.Tag tag) {
            result.append("</").append(tag.toString()).append(">");
        }
    };

    private TagHandler skipHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            skipLevel++;
        }

        @Override
        public void endTag(HTML.Tag tag) {
            skipLevel--;
        }
    };

    private TagHandler fontHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            String color = (String) attributeSet.getAttribute(HTML.getAttributeKey("color"));
            String style = (String) attributeSet.getAttribute(HTML.getAttributeKey("style"));
            String classe = (String) attributeSet.getAttribute(HTML.getAttributeKey("class"));

            // The style is cut down to its background-color and color properties; if the lexed map
            // holds color red and font-size 12px, the style becomes "color:red; ".
            if (style != null) {
                Map<String, String> attributes = HtmlLexer.lexCSSAttributes(style);
                style = "";
                if (attributes.get("background-color") != null) {
                    style = style + "background-color:" + attributes.get("background-color") + "; ";
                }
                if (attributes.get("color") != null) {
                    style = style + "color:" + attributes.get("color") + "; ";
                }
            }

            result.append("<").append(tag.toString()).append(" ");
            if (color != null) {
                result.append("color=\"").append(escapeAttribute(color)).append("\" ");
            }

            // A style with neither property becomes empty and is left out.
            if (style != null && !style.equals("")) {
                result.append("style=\"").append(escapeAttribute(style)).append("\" ");
            }

            // The class attribute survives only on span, not on font.
            if (classe != null && tag.equals(HTML.Tag.SPAN)) {
                result.append("class=\"").append(escapeAttribute(classe)).append("\" ");
            }

            Enumeration e = attributeSet.getAttributeNames();

            // Apart from the above, only attributes named sql or extern are copied.
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if (o.toString().equals("sql") || o.toString().equals("extern")) {
                    String s = (String) attributeSet.getAttribute(o);
                    result.append(o).append("=\"").append(s == null ? "" : escapeAttribute(s)).append("\"");
                }
            }
            result.append(">");
        }

        @Override
        public void endTag(HTML.Tag tag) {
            result.append("</").append(tag.toString()).append(">");
        }
    };

    private TagHandler paragraphHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            // Only the outermost block writes a p element, so a div holding a p yields one
            // paragraph.
            if (pLevel == 0) {
                result.append("  ").append("<p style=\"margin:0in\">")
                        .append("\n");
                // In text context every outermost block is counted; otherwise only those opened
                // outside any list or table.
                if (nestingLevel == 0 || context == CONTEXT_TEXT) {
                    countP++;
                }
            }
            nestingLevel++;
            pLevel++;
        }

        @Override
        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            pLevel--;
            if (pLevel == 0) {
                result.append("\n  ").append("</p>").append("\n");
            }
        }
    };

    private TagHandler listHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            // A list opened inside a paragraph, list or table, or any list in text context, is
            // rendered as paragraphs instead of collected items.
            if (nestingLevel == 0 && !textOnly) {
                if (countList > 0) {
                    // listItems is not recreated here, so items of a later top-level list join
                    // those of the first.
                    isError = true;
                } else {
                    listItems = new ArrayList<>();
                }
                countList++;
                inList = true;
            }
            // Ordered numbering restarts at 1 for each list opened.
            bulleted = tag.equals(HTML.Tag.UL);
            itemIndex = 0;
            nestingLevel++;
        }

        @Override
        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            if (nestingLevel == 0) {
                inList = false;
            }
        }
    };

    private TagHandler listItemHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            // A direct child of a top-level list starts a fresh builder that becomes one item
            // document.
            if (inList && nestingLevel == 1) {
                result = new StringBuilder();
                result.append("<html><head></head><body>\n");
            } else {
                // Any other item becomes a paragraph prefixed by a bullet or by its number, 1.
                // then 2. and so on.
                paragraphHandler.startTag(HTML.Tag.P, attributeSet);
                result.append("   ").append(
                        bulleted ? "\u0095" : (++itemIndex) + ".").append(
                        "&nbsp; ");
            }
        }

        @Override
        public void endTag(HTML.Tag tag) {
            if (inList && nestingLevel == 1) {
                result.append("</body></html>");
                listItems.add(result.toString());
            } else {
                paragraphHandler.endTag(HTML.Tag.P);
            }
        }
    };

    private TagHandler tableHandler = new TagHandler() {
        // Saves the enclosing table's column while a nested table runs, restored when it closes.
        ArrayList<Integer> columnStack = new ArrayList<>();

        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            // The same top-level rule as for lists decides whether cells are collected into
            // tableData.
            if (nestingLevel == 0 && !textOnly) {
                if (countTable > 0) {
                    isError = true;
                } else {
                    tableData = new ArrayList2D<>();
                }
                countTable++;
                inTable = true;
            } else {
                columnStack.add(tableColumn);
            }
            nestingLevel++;
        }

        @Override
        public void endTag(HTML.Tag tag) {
            nestingLevel--;
            if (nestingLevel == 0) {
                inTable = false;
            } else {
                tableColumn = columnStack.remove(columnStack.size() - 1);
            }
        }
    };

    private TagHandler tableRowHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            if (nestingLevel == 1 && !textOnly) {
                // Appends an empty row after the last one; the cells that follow fill it.
                tableData.insertRowAt(tableData.getRowCount());
            } else {
                // Outside collecting mode a whole row becomes one paragraph.
                paragraphHandler.startTag(HTML.Tag.P, attributeSet);
            }
            tableColumn = 0;
        }

        @Override
        public void endTag(HTML.Tag tag) {
            if (nestingLevel > 1 || textOnly) {
                paragraphHandler.endTag(HTML.Tag.P);
            }
        }
    };

    private TagHandler tableCellHandler = new TagHandler() {
        @Override
        public void startTag(HTML.Tag tag, MutableAttributeSet attributeSet) {
            // A cell of the collected table gets a fresh builder holding one cell document.
            if (nestingLevel == 1 && !textOnly) {
                result = new StringBuilder();
                result.append("<html><head></head><body>\n");
            } else if (tableColumn > 0) {
                result.append(", ");
            }
        }

        @Override
        public void endTag(HTML.Tag tag) {
            if (nestingLevel == 1 && !textOnly) {
                result.append("</body></html>");
                // The grid grows columns on demand: with one column and tableColumn 2, two columns
                // are added before the set.
                while (tableColumn >= tableData.getColumnCount()) {
                    tableData.insertColumnAt(tableData.getColumnCount());
                }
                tableData.set(tableData.getRowCount() - 1, tableColumn, result
                        .toString());
            }
            // Advances in both modes so the comma rule and the collected grid see the same column
            // index.
            tableColumn++;
        }
    };

    /**
     * Passed to the constructor; CONTEXT_TEXT disables collection of list items and table cells.
     */
    public static final int CONTEXT_TEXT = 1, CONTEXT_LIST = 2, CONTEXT_TABLE = 3;

    public HtmlCleaner(String html, int context) {
        // Tags mapped to noAttributeHandler keep their formatting but lose their attributes.
        tagMap.put(HTML.Tag.B, noAttributeHandler);
        tagMap.put(HTML.Tag.U, noAttributeHandler);
        tagMap.put(HTML.Tag.I, noAttributeHandler);
        tagMap.put(HTML.Tag.FONT, fontHandler);
        tagMap.put(HTML.Tag.SPAN, fontHandler);
        tagMap.put(HTML.Tag.P, paragraphHandler);
        tagMap.put(HTML.Tag.H1, paragraphHandler);
        tagMap.put(HTML.Tag.H2, paragraphHandler);
        tagMap.put(HTML.Tag.H3, paragraphHandler);
        tagMap.put(HTML.Tag.H4, paragraphHandler);
        tagMap.put(HTML.Tag.H5, paragraphHandler);
        tagMap.put(HTML.Tag.H6, paragraphHandler);
        tagMap.put(HTML.Tag.DT, paragraphHandler);
        tagMap.put(HTML.Tag.DL, paragraphHandler);
        tagMap.put(HTML.Tag.DIV, paragraphHandler);
        // Content of these elements never reaches the output.
        tagMap.put(HTML.Tag.HEAD, skipHandler);
        tagMap.put(HTML.Tag.SCRIPT, skipHandler);
        tagMap.put(HTML.Tag.STYLE, skipHandler);
        tagMap.put(HTML.Tag.TITLE, skipHandler);
        tagMap.put(HTML.Tag.OL, listHandler);
        tagMap.put(HTML.Tag.UL, listHandler);
        tagMap.put(HTML.Tag.LI, listItemHandler);
        tagMap.put(HTML.Tag.TABLE, tableHandler);
        tagMap.put(HTML.Tag.TR, tableRowHandler);
        tagMap.put(HTML.Tag.TD, tableCellHandler);
        tagMap.put(HTML.Tag.TH, tableCellHandler);
        this.context = context;
        // In text context all lists and tables are flattened into paragraphs.
        textOnly = context == CONTEXT_TEXT;

        // Keep only the clipboard fragment when the markers are present
        if (html.indexOf("<!--StartFragment-->") >= 0) {
            // The start index includes the marker itself, a comment that the parser callback
            // drops.
            html = html.substring(html.indexOf("<!--StartFragment-->"), html
                    .lastIndexOf("<!--EndFragment-->"));
        }

        try {
            StringReader sr = new StringReader(html);
            ParserDelegator parser = new ParserDelegator();
            Parser callBack = new Parser();
            // The third argument tells the parser to ignore charset declarations in the markup.
            parser.parse(sr, callBack, true);
        } catch (IOException e) {
            // The failure is reported and flagged; whatever output was written before it stays in
            // result.
            new UnhandledExceptionHandler().uncaughtException(e);
            isError = true;
        }
    }

    /**
     * Kept for the paragraph handler's counting rule, which reads it during parsing.
     */
    private int context;

    /**
     * After collecting list items or table cells, this returns the builder of the last item and
     * whatever followed it.
     */
    public String getResult() {
        return result.toString();
    }

    public int getCountList() {
        return countList;
    }

    public int getCountP() {
        return countP;
    }

    public int getCountTable() {
        return countTable;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Null when no top-level list was collected.
     */
    public ArrayList<String> getListItems() {
        return listItems;
    }

    /**
     * Null when no top-level table was collected.
     */
    public ArrayList2D<String> getTableData() {
        return tableData;
    }

    /**
     * Reflects the last list start tag parsed, which may be that of a nested list.
     */
    public boolean isBulleted() {
        return bulleted;
    }

    /**
     * Escapes a value for use inside a double-quoted attribute. For example, a"<b becomes
     * a&quot;&lt;b. The & is replaced as well, so existing entities are escaped again.
     */
    private static String escapeAttribute(String value) {
        // The builder starts at the input length, which is the exact size when no character needs
        // escaping.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
