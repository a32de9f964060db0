package com.wellarel.commons.ui.editor;

import com.wellarel.commons.util.TextReader;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Checks what the clipboard, or a transfer being dropped, holds for a paste into a rich-text editor
 * of a given context (one of the HtmlCleaner contexts), and keeps the answer for the calls that
 * follow: whether anything can be pasted, and whether it is a table for a table cell or a list for
 * a list item. Tables and lists pasted anywhere else go in as plain paragraphs.
 */
public class TransferHelper {

    /**
     * These values are shared by all editors and describe only the most recent check; each check
     * overwrites them.
     */
    private static boolean pastable, table, list;

    /**
     * Checks the system clipboard; see {@link #checkTransferable}.
     */
    public static boolean checkClipboard(int context) {
        Transferable contents;
        try {
            contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        } catch (IllegalStateException e) {
            // the clipboard is held by another application just now
            contents = null;
        }
        return checkTransferable(contents, context);
    }

    /**
     * Checks a transfer for a paste into an editor of the given context.
     * 
     * @return true if it holds HTML with at most one list or table, or plain text
     */
    public static boolean checkTransferable(Transferable transferable, int context) {
        // The flags are reset first, so a null transfer or a failed read leaves nothing pastable.
        pastable = table = list = false;
        if (transferable == null) {
            return false;
        }
        String html = readHtml(transferable);
        if (html != null) {
            HtmlCleaner cleaner = new HtmlCleaner(html, context);
            // A second list or table is an error: only one can be pasted at a time.
            pastable = !cleaner.isError();
            // A table counts only in a table cell, and a list only in a list item. Elsewhere they
            // count as plain text.
            table = pastable && context == HtmlCleaner.CONTEXT_TABLE && cleaner.getTableData() != null;
            list = pastable && context == HtmlCleaner.CONTEXT_LIST && cleaner.getListItems() != null;
        } else {
            // Without HTML, any plain text flavour is enough to make the transfer pastable.
            for (DataFlavor f : transferable.getTransferDataFlavors()) {
                if (f.isMimeTypeEqual("text/plain") || f.match(DataFlavor.stringFlavor)) {
                    pastable = true;
                }
            }
        }
        return pastable;
    }

    /**
     * What the last check found, for the paste menu item: "Table", "List", "Text", or "" when
     * nothing can be pasted.
     */
    public static String describePastable() {
        if (!pastable) {
            return "";
        }
        return table ? "Table" : list ? "List" : "Text";
    }

    public static boolean canPaste() {
        return pastable;
    }

    public static boolean isTable() {
        return table;
    }

    public static boolean isList() {
        return list;
    }

    /**
     * The HTML a transfer holds, or null when it holds none or it cannot be read.
     */
    static String readHtml(Transferable transferable) {
        if (!transferable.isDataFlavorSupported(HtmlEditor.TextTransfer.htmlStringFlavor)) {
            return null;
        }
        try (TextReader reader = new TextReader(
                HtmlEditor.TextTransfer.htmlStringFlavor.getReaderForText(transferable))) {
            return reader.readText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes HTML dropped or pasted onto a list or table and hands it on, cleaned for the context,
     * to importHtml.
     */
    abstract static class HtmlImportHandler extends TransferHandler {
        private final int context;

        HtmlImportHandler(int context) {
            this.context = context;
        }

        /**
         * Only the flavour is checked here; the content is checked at import, where returning
         * false rejects the transfer.
         */
        public boolean canImport(JComponent component, DataFlavor[] flavors) {
            for (DataFlavor f : flavors) {
                if (f.isMimeTypeEqual("text/html")) {
                    return true;
                }
            }
            return false;
        }

        public boolean importData(JComponent component, Transferable transferable) {
            String html = readHtml(transferable);
            // With no HTML, or when importHtml finds nothing, false reports that nothing was
            // imported.
            return html != null && importHtml(new HtmlCleaner(html, context));
        }

        /** Puts what the cleaner found into the component; false when there was nothing. */
        protected abstract boolean importHtml(HtmlCleaner cleaner);
    }
}
