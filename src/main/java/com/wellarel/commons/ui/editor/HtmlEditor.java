package com.wellarel.commons.ui.editor;

import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.ToolTip;
import com.wellarel.commons.util.TextReader;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Text editor that is backed in HTML.
 * 
 */
public abstract class HtmlEditor extends JTextPane {

    public static final String EMPTY_DOCUMENT =
            "<html><head></head><body><p style=\"margin:0in\"></p></body></html>";

    public static final String EMPTY_START = "<html><head></head><body><p style=\"margin:0in\">";

    public static final String EMPTY_END = "</p></body></html>";

    public static final String P_START = "<p style=\"margin:0in\">";

    public static final String P_END = "</p>";

    public static final String MARKER = "${@@@}";

    private JComponent overlay = getOverlay();

    private int limit = 0;

    private boolean isLoading = false;

    /**
     * Constructor that seeds the editor with empty HTML.
     */
    public HtmlEditor() {
        this(new HTMLDocument());
    }

    /**
     * Constructor that uses the supplied document.
     * 
     * @param document HTMLDocument document to start loaded with
     */
    public HtmlEditor(HTMLDocument document) {

        setContentType("text/html");
        setDocument(document);

        putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

        // this will prevent us from having \r\n character codes in text when
        // using Document.getText() on different platforms
        getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");

        // Seeds every editor with a single empty margin-less paragraph, so later inserts always
        // land inside a p element.
        setText(EMPTY_DOCUMENT);

        UndoRedoManager.register(this);

        ActionMap map = getActionMap();

        // text transfer overrides

        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
        InputMap input = getInputMap(JComponent.WHEN_FOCUSED);
        // Binds the platform menu shortcut key, Command on macOS; Ctrl is added as well below when
        // it differs.
        int platformKey = getToolkit().getMenuShortcutKeyMask();
        installClipboardKeyBindings(input, platformKey);
        // all platforms on clipboard support ctrl for copy/paste
        if (platformKey != InputEvent.CTRL_MASK) {
            installClipboardKeyBindings(input, InputEvent.CTRL_MASK);
        }

        // Installed after the action map entries so the standard cut, copy and paste actions go
        // through this handler.
        setTransferHandler(new TextTransferHandler());

        // ...and formatting

        map.put("font-bold", new BoldAction());
        map.put(ItalicAction.ITALIC, new ItalicAction());
        map.put("font-underline", new UnderlineAction());

        installFormatKeyBindings(input, platformKey);
        if (platformKey != InputEvent.CTRL_MASK) {
            installFormatKeyBindings(input, InputEvent.CTRL_MASK);
        }

        // context menu

        addMouseListener(new MouseAdapter() {
            // Remembers whether the press opened a popup, so the following release and click don't
            // also clear the selection or show a tooltip.
            boolean lastPressWasPopup;

            public void mousePressed(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    showPopup(HtmlEditor.this, mouseEvent.getPoint());
                    lastPressWasPopup = true;
                } else {
                    lastPressWasPopup = false;
                }
            }

            public void mouseReleased(MouseEvent mouseEvent) {
                if (lastPressWasPopup) {
                    mouseEvent.consume();
                }
                // Popup triggers differ by platform, some firing on press and some on release, so
                // both handlers check.
                if (mouseEvent.isPopupTrigger()) {
                    showPopup(HtmlEditor.this, mouseEvent.getPoint());
                } else {
                    // show tooltip
                    int offset = viewToModel(mouseEvent.getPoint());
                    if (offset >= 0) {
                        try {
                            String text = getToolTip(offset);
                            if (text != null) {
                                Point pt = mouseEvent.getPoint();
                                // Shifts the tooltip 20 pixels down so it sits below the pointer
                                // rather than under it.
                                pt.translate(0, 20);
                                ToolTip.show("<html>" + text, HtmlEditor.this, pt);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            public void mouseClicked(MouseEvent mouseEvent) {
                if (!lastPressWasPopup && (mouseEvent.getClickCount() == 1)) {
                    clearItemSelection();
                }
            }
        });

        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent focusEvent) {
                clearItemSelection();
            }

            public void focusLost(FocusEvent focusEvent) {
            }
        });

        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                // Enforces the limit two ways: on document length, the visible characters, and on
                // serialized HTML length, capped at one and a half times the limit. For example,
                // with limit 100, inserting 30 chars into a 90 char document trims the last 20 of
                // the inserted run, as long as the HTML is under 150.
                if (limit > 0 && (e.getDocument().getLength() > limit || getText().length() > limit * 1.5)) {
                    // Never removes more than was just inserted, so older text is kept and only
                    // the tail of this insert is dropped.
                    final int numToRemove =
                            Math.min(e.getLength(), Math.max(e.getDocument().getLength() - limit,
                                    (int) (getText().length() - limit * 1.5)));
                    // Removal starts from the end of the inserted range, so the first part of a
                    // paste survives.
                    final int start = e.getOffset() + e.getLength() - numToRemove;
                    // Documents can't be changed from inside their own listener callbacks, so the
                    // trim is deferred to a later event.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                e.getDocument().remove(start, numToRemove);
                            } catch (BadLocationException e1) {
                                // If the computed range is stale by the time this runs, fall back
                                // to chopping one character at a time from the end until the plain
                                // length fits.
                                try {
                                    while (e.getDocument().getLength() > limit) {
                                        e.getDocument().remove(e.getDocument().getLength() - 1, 1);
                                    }
                                } catch (Exception e2) {
                                    new UnhandledExceptionHandler().uncaughtException(e2);
                                }
                            }
                        }
                    });
                }
                fireChangeEvent();
            }

            public void removeUpdate(DocumentEvent e) {
                fireChangeEvent();
            }

            public void changedUpdate(DocumentEvent e) {
                // Attribute changes run through the same limit check as inserts, because
                // formatting can grow the HTML size without adding characters.
                insertUpdate(e);
            }
        });

        if (overlay != null) {
            add(overlay);
        }

    }

    /**
     * Installs the text formatting bindings.
     */
    private void installFormatKeyBindings(InputMap input, int platformKey) {
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, platformKey), "font-bold");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, platformKey), ItalicAction.ITALIC);
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, platformKey), "font-underline");
    }

    /**
     * Installs the text transfer bindings.
     */
    private void installClipboardKeyBindings(InputMap input, int platformKey) {
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, platformKey),
                TransferHandler.getCutAction().getValue(Action.NAME));
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, platformKey),
                TransferHandler.getCopyAction().getValue(Action.NAME));
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, platformKey),
                TransferHandler.getPasteAction().getValue(Action.NAME));
    }

    // change listeners

    private EventListenerList listeners = new EventListenerList();

    /**
     * Adds a change listener.
     * 
     * @param listener ChangeListener listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    /**
     * Removes a change listener.
     * 
     * @param listener ChangeListener listener to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    /**
     * Fire a change event.
     */
    protected void fireChangeEvent() {
        // Programmatic setText would otherwise report a change to listeners as if the user had
        // edited.
        if (isLoading) {
            return;
        }
        Object[] currListeners = listeners.getListenerList();
        // The listener list holds pairs of class then listener, hence the step of two.
        for (int i = 0; i < currListeners.length; i += 2) {
            if (currListeners[i].equals(ChangeListener.class)) {
                ((ChangeListener) currListeners[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
    }

    /**
     * Gets the tooltip for the item in the editor at a given offset.
     * 
     * @param offset int offset to get a tooltip for
     * @return String tooltip, or null if no tooltip should be shown for this item
     */
    protected String getToolTip(int offset) {
        return null;
    }

    /**
     * Shows the particular cell context popup.
     * 
     * @param component Component to which the popup menu will be added
     * @param point Point used to position on the screen
     */
    public void showPopup(Component component, Point point) {
        if (component == HtmlEditor.this) {
            // When an item is tool-selected, leave the caret and selection alone so the popup acts
            // on that item.
            if (!isSelected()) {
                clearItemSelection();
                if (!hasFocus()) {
                    requestFocusInWindow();
                }
                // if we selected something that wasn't previously selected,
                // change the editor text cursor position
                int caretPosition = viewToModel(point);
                // Right-clicking inside the current text selection keeps it; clicking outside
                // moves the caret there.
                if ((caretPosition < getSelectionStart()) || (caretPosition > getSelectionEnd())) {
                    setCaretPosition(caretPosition);
                }
            }
        }

        JPopupMenu menu = new JPopupMenu();
        buildPopup(menu, component);

        menu.show(component, point.x, point.y);
    }

    /**
     * Builds the popup menu to be shown.
     * 
     * @param menu JPopupMenu menu to add items to
     * @param component Component the menu will pop up on
     */
    public void buildPopup(JPopupMenu menu, final Component component) {
        final ActionMap map = getActionMap();
        JMenuItem cut = new JMenuItem(new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent actionEvent) {
                actionEvent.setSource(HtmlEditor.this);
                map.get(TransferHandler.getCutAction().getValue(Action.NAME)).actionPerformed(actionEvent);
            }
        });
        JMenuItem copy = new JMenuItem(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent actionEvent) {
                actionEvent.setSource(HtmlEditor.this);
                map.get(TransferHandler.getCopyAction().getValue(Action.NAME)).actionPerformed(actionEvent);
            }
        });
        // Must run before describePastable and canPaste, which report on what this check found.
        TransferHelper.checkClipboard(getEditorContext());
        JMenuItem paste = new JMenuItem(new AbstractAction("Paste " + TransferHelper.describePastable()) {
            public void actionPerformed(ActionEvent actionEvent) {
                actionEvent.setSource(HtmlEditor.this);
                map.get(TransferHandler.getPasteAction().getValue(Action.NAME)).actionPerformed(actionEvent);
            }
        });

        menu.add(cut);
        menu.add(copy);
        menu.add(paste);

        // Cut and copy also stay enabled when an item is tool-selected, because exportToClipboard
        // hands that case to a parent.
        if ((getSelectedText() == null) && !isSelected()) {
            cut.setEnabled(false);
            copy.setEnabled(false);
        }
        if (!TransferHelper.canPaste()) {
            paste.setEnabled(false);
        }

        if (getSelectedText() != null) {
            menu.add(new JSeparator());
            menu.add(map.get("font-bold"));
            menu.add(map.get(ItalicAction.ITALIC));
            menu.add(map.get("font-underline"));
        }
    }

    /**
     * Returns true if the transcription item currently has a tool selection indicator in place.
     * 
     * @return boolean if true, the transcription item is being acted upon
     */
    abstract public boolean isSelected();

    /**
     * Clears the selected item's tool selection indicators.
     */
    abstract public void clearItemSelection();

    /**
     * Returns the context for task panel that uses this editor.
     * 
     * @return int context
     */
    abstract public int getEditorContext();

    /**
     * Same as {@link JTextPane#viewToModel}, but won't cause an out-of-bounds error if there's no text in the
     * transcriber.
     * 
     * @see javax.swing.text.JTextComponent#viewToModel
     */
    public int viewToModel(Point pt) {
        try {
            return super.viewToModel(pt);
        } catch (ArrayIndexOutOfBoundsException e) {
            // An empty document can throw here; the end of the document is used as the position
            // instead.
            return getDocument().getLength();
        }
    }

    /**
     * Lay everything out as per superclass, then paste the overlay on top.
     */
    public void doLayout() {
        super.doLayout();
        if (overlay != null) {
            overlay.setBounds(getWidth() - overlay.getWidth(), 0, overlay.getWidth(), overlay.getHeight());
        }
    }

    /**
     * Paints the editor with some setup rendering setup.
     * 
     * @param g graphics to paint on
     * @see JComponent#paint
     */
    public void paint(Graphics g) {
        Rendering.push(g, Rendering.normalRenderingHints);
        super.paint(g);
        Rendering.pop(g);
    }

    // text setting

    /**
     * Gets the text currently contained in the editor.
     * 
     * @return String contents of editor
     */
    public String getText() {
        return CSSHTMLWriter.getText((HTMLDocument) getDocument());
    }

    /**
     * Used to set the text of this editor, either with a full <code>html</code> document or just a piece of text.
     * 
     * @param text String text or html to set
     */
    public void setText(String text) {
        // Normalizes input so the document always has a p element: empty input gives
        // EMPTY_DOCUMENT, bare text is wrapped, and full html without a p gets one inside body.
        if (text == null || text.length() == 0) {
            text = EMPTY_DOCUMENT;
        } else if (!text.startsWith("<html>")) {
            text = EMPTY_START + text + EMPTY_END;
        } else if (!text.contains("<p ")) {
            // Only the first body tags are expected; every occurrence is replaced.
            text = text.replace("<body>", "<body><p style=\"margin:0in\">").replace("</body>", "</p></body>");
        }
        try {
            isLoading = true;
            super.setText(text);
        } finally {
            isLoading = false;
        }
    }

    /**
     * Returns true if the text in the editor is blank.
     * 
     * @return boolean if true, the text of the editor is blank
     */
    public boolean isEmpty() {
        return getPlainText().equals("");
    }

    // some event processing for tabbing

    /**
     * Override to prevent tab characters.
     * 
     * @see JTextPane#processKeyEvent
     */
    protected void processKeyEvent(KeyEvent evt) {
        // Drops only real Tab key characters so focus traversal isn't fed into the text; other
        // keys pass through.
        if (!((evt.getKeyChar() == '\t') && (evt.getKeyCode() == KeyEvent.VK_TAB))) {
            super.processKeyEvent(evt);
        }
    }

    /**
     * Returns an optional top-right overlay for painting on top of the entire editor.
     * 
     * @return JComponent overlay
     */
    protected JComponent getOverlay() {
        return null;
    }

    /**
     * Gets the character limit for the editor. A limit <code>&lt;=0</code> indicates no limit
     * 
     * @return int maximum number of characters that can be in the editor
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @see #getLimit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    // text modification

    /**
     * Gets this editor's contents as plain text. This will remove any leading or trailing <code>&lt;html&gt;</code>
     * stuff,
     * 
     * @return String plain text contents of editor
     */
    public String getPlainText() {
        return makePlainText(getText());
    }

    /**
     * Gets this editor's HTML contents without the outside <code>&lt;html&gt;</code> tags.
     * 
     * @return String HTML with outside HTML tags removed
     */
    public String getInnerHTML() {
        return makeInnerHTML(getText());
    }

    /**
     * Transforms the supplied html string to plain text by stripping everything and converting entity references (e.g.,
     * {@code &gt;}) back to plaintext. Also normalizes whitespace so that if there aren't any{@code <br>, }tags, then
     * {@code </p>} still translates into newlines.
     * 
     * @param html String html
     * @return String plain extracted version of the text
     */
    public static String makePlainText(String html) {
        // convert non-breaking space entities to spaces
        html = html.replace("&#160;", " ").replace("&nbsp;", " ");
        // convert <p> and <br> to new lines
        html = html.replaceAll("(?i:</p>)", "\n").replaceAll("(?i:<br ?/?>)", "\n");
        // remove any multiple newlines...
        html = html.replaceAll("\n\n+", "\n");
        // ...and all html tags
        html = html.replaceAll("<[^>]*>", "");
        // turn entities back into chars
        html = html.replace("&lt;", "<").replace("&gt;", ">");
        // clean up spacing
        html = html.trim();
        // there still seems to be some stuff
        html = html.replaceAll("\u00A0", "");
        // remove trailing \n if present
        if (html.endsWith("\n")) {
            // Cuts at the last newline, then trims again in case whitespace came before it.
            html = html.substring(0, html.lastIndexOf("\n")).trim();
        }
        return html;
    }

    /**
     * Extracts the inner html without the outside <code>&lt;html&gt;</code> tags and <code>&lt;body&gt;</code> tags.
     * 
     * @param html String html to extract inner html from
     * @return String only the inner html Text
     */
    public static String makeInnerHTML(String html) {
        // Strips everything up to and including html and body open tags and from their close tags
        // on; input without them passes through trimmed.
        return html.replaceAll("(?s).*<html>", "").replaceAll("(?s)</html>.*", "").trim()
                .replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "").trim();
    }

    // transfer Transferable

    static class TextTransfer implements Transferable {

        static class Data {

            private String data;
        }

        private Data data = new Data();

        static DataFlavor internalFlavor;

        static DataFlavor htmlStringFlavor;

        static DataFlavor textStringFlavor;

        static DataFlavor[] dataFlavors;

        static {
            try {
                // A JVM-local flavor carries the Data object itself, so pastes between these
                // editors keep the HTML exactly.
                internalFlavor =
                        new DataFlavor("application/x-java-jvm-local-objectref;class=" + Data.class.getName(),
                                Data.class.getName(), Data.class.getClassLoader());
                htmlStringFlavor = new DataFlavor("text/html;class=java.lang.String");
                textStringFlavor = new DataFlavor("text/plain;class=java.lang.String");

                dataFlavors = new DataFlavor[] {internalFlavor, htmlStringFlavor, DataFlavor.stringFlavor,
                        textStringFlavor};
            } catch (Exception e) {
                new UnhandledExceptionHandler().uncaughtException(e);
            }
        }

        public static boolean hasOurFlavor(DataFlavor[] flavors) {
            for (DataFlavor f : flavors) {
                if (f.match(internalFlavor)) {
                    return true;
                }
            }
            return false;
        }

        private TextTransfer(String text) {
            this.data.data = text;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // Plain-text requests get the stripped text; the internal flavor gets the holder; html
            // requests get the raw HTML.
            if ((flavor.isMimeTypeEqual("text/plain"))
                    || (flavor.match(DataFlavor.stringFlavor))) {
                return makePlainText(data.data);
            } else if (flavor.isMimeTypeEqual(internalFlavor)) {
                return data;
            } else {
                return data.data;
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            return dataFlavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (DataFlavor f : dataFlavors) {
                if (f.match(flavor)) {
                    return true;
                }
            }
            return false;
        }
    }

    class TextTransferHandler extends TransferHandler {

        public boolean canImport(JComponent component, DataFlavor[] dataFlavors) {
            // Content copied from one of these editors is always accepted, skipping the clipboard
            // rules.
            if (TextTransfer.hasOurFlavor(dataFlavors)) {
                return true;
            }
            if (!TransferHelper.checkClipboard(getEditorContext())) {
                return false;
            }
            // Tables and lists are handed to the nearest ancestor with its own transfer handler,
            // if one exists.
            if (TransferHelper.isTable() || TransferHelper.isList()) {
                JComponent handler = getHandlingParent(component);
                if (handler != null) {
                    return handler.getTransferHandler().canImport(handler, dataFlavors);
                }
            }
            for (DataFlavor f : dataFlavors) {
                if (f.isMimeTypeEqual("text/plain")) {
                    return true;
                }
            }
            for (DataFlavor f : dataFlavors) {
                if (f.isMimeTypeEqual("text/html")) {
                    return true;
                }
            }
            return false;
        }

        protected Transferable createTransferable(JComponent component) {
            if (component instanceof HtmlEditor) {
                assert component == HtmlEditor.this;
                assert !HtmlEditor.this.isSelected();
                if (getSelectionEnd() > getSelectionStart()) {
                    StringWriter writer = new StringWriter();
                    try {
                        getEditorKit().write(writer, getDocument(), getSelectionStart(),
                                getSelectionEnd() - getSelectionStart());
                    } catch (Exception e) {
                        new UnhandledExceptionHandler().uncaughtException(e);
                    }
                    // An empty write produces no transferable, so nothing is exported.
                    if (writer.getBuffer().length() > 0) {
                        TextTransfer trans = new TextTransfer(writer.toString());
                        return trans;
                    }
                }
            }
            return null;
        }

        protected void exportDone(JComponent source, Transferable data, int action) {
            // A move removes the exported text from the source once the export completes.
            if ((action == MOVE) && (source instanceof HtmlEditor)) {
                ((HtmlEditor) source).replaceSelection("");
            }
        }

        public int getSourceActions(JComponent component) {
            return COPY_OR_MOVE;
        }

        public boolean importData(JComponent component, Transferable transferable) {
            if (!(component instanceof HtmlEditor)) {
                return false;
            }
            HtmlEditor editor = (HtmlEditor) component;
            // just paste
            if (TextTransfer.hasOurFlavor(transferable.getTransferDataFlavors())) {
                try {
                    HtmlEditor.insertHTML(editor,
                            ((TextTransfer.Data) transferable.getTransferData(TextTransfer.internalFlavor)).data);
                    return true;
                } catch (Exception e) {
                    new UnhandledExceptionHandler().uncaughtException(e);
                    return false;
                }
            }

            // make sure what we have conforms to our rules
            if (!TransferHelper.checkTransferable(transferable, getEditorContext())) {
                return false;
            }

            // check for table or numbered/bulleted list
            if (TransferHelper.isTable() || TransferHelper.isList()) {
                JComponent handler = getHandlingParent(component);
                if (handler != null) {
                    return handler.getTransferHandler().importData(handler, transferable);
                }
            }

            // try it as ordinary html
            TextReader textReader = null;
            try {
                textReader = new TextReader(TextTransfer.htmlStringFlavor.getReaderForText(transferable));
                HtmlCleaner cleaner = new HtmlCleaner(textReader.readText(), 1);

                // Cleaned HTML is used only if it found at least one paragraph; otherwise the
                // plain text path runs.
                if (cleaner.getCountP() > 0) {
                    HtmlEditor.insertHTML(editor, cleaner.getResult());
                    return true;
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (textReader != null) {
                        textReader.close();
                    }
                } catch (Exception e) {
                }
            }

            // try the rest, taking a less nuanced approach
            String s = null;

            try {
                textReader = new TextReader(TextTransfer.textStringFlavor.getReaderForText(transferable));
                s = textReader.readText();
            } catch (Exception e) {
            } finally {
                try {
                    if (textReader != null) {
                        textReader.close();
                    }
                } catch (Exception e) {
                }
            }
            if (s != null) {
                try {
                    // A Position one past the selection tracks the insertion end as text goes in;
                    // offset minus one is always the current insertion point.
                    Position pos = editor.getDocument().createPosition(editor.getSelectionEnd() + 1);
                    String[] lines = s.split("\n");
                    if (lines.length <= 1) {
                        editor.replaceSelection(s);
                    } else {
                        editor.replaceSelection("");
                        for (String line : lines) {
                            // Each line goes in just before the tracked position, followed by a
                            // newline, so a three line paste ends with three newlines.
                            editor.setCaretPosition(pos.getOffset() - 1);
                            editor.replaceSelection(line);
                            editor.setCaretPosition(pos.getOffset() - 1);
                            editor.replaceSelection("\n");
                        }
                    }
                    editor.setCaretPosition(pos.getOffset() - 1);
                    return true;
                } catch (BadLocationException e) {
                    new UnhandledExceptionHandler().uncaughtException(e);
                    return false;
                }
            }

            // failed
            return false;
        }

        public void exportToClipboard(JComponent component, Clipboard clipboard, int action) throws IllegalStateException {
            // While an item is tool-selected the copy comes from the ancestor's handler, not the
            // text.
            if (isSelected()) {
                JComponent handler = getHandlingParent(component);
                if (handler != null) {
                    handler.getTransferHandler().exportToClipboard(handler, clipboard, action);
                }
            } else {
                super.exportToClipboard(component, clipboard, action);
            }
        }

        // finds the component in the parent chain that has the transfer
        // handler to use for pastes
        private JComponent getHandlingParent(Component component) {
            Component current = component.getParent();
            // Skips non-Swing parents and those without a transfer handler; null when none is
            // found.
            while ((current != null) && ((!(current instanceof JComponent))
                    || (((JComponent) current).getTransferHandler() == null))) {
                current = current.getParent();
            }

            return (JComponent) current;
        }
    }

    /**
     * Inserts the html into the editor at the current cursor position.
     */
    static void insertHTML(final HtmlEditor comp, final String paste) {
        new HTMLEditorKit.HTMLTextAction("paste") {
            public void actionPerformed(ActionEvent actionEvent) {
                if (comp.getSelectionStart() != comp.getSelectionEnd()) {
                    comp.replaceSelection("");
                }
                HTMLDocument rhd = getHTMLDocument(comp);
                // The first paragraph's opening tag is dropped so its content merges into the
                // paragraph at the caret.
                String text = makeInnerHTML(paste).replaceFirst("<p[^>]*>", "");
                int eop = text.indexOf(P_END);
                String first, remainder;
                if (eop == -1) {
                    first = text;
                    remainder = "";
                } else {
                    first = text.substring(0, eop).trim();
                    remainder = text.substring(eop + P_END.length()).trim();
                }
                try {
                    // Marks the spot after the caret so the end of the inserted content can be
                    // found after each insert.
                    Position pos = rhd.createPosition(comp.getCaretPosition() + 1);
                    // The leading empty span gives the insert action an anchor inside the current
                    // paragraph.
                    new HTMLEditorKit.InsertHTMLTextAction("paste", "<span></span>" + first, HTML.Tag.P, HTML.Tag.SPAN)
                            .actionPerformed(new ActionEvent(comp, 0, "paste"));
                    if (!remainder.equals("")) {
                        comp.setCaretPosition(pos.getOffset() - 1);
                        int ep = remainder.lastIndexOf(P_END);
                        if (ep != -1) {
                            remainder = remainder.substring(0, ep).trim();
                        }
                        // Later paragraphs go in as body-level paragraphs; the trailing close tag
                        // is removed first since the action supplies it.
                        new HTMLEditorKit.InsertHTMLTextAction("paste", remainder, HTML.Tag.BODY, HTML.Tag.P)
                                .actionPerformed(new ActionEvent(comp, 1, "paste"));
                        comp.setCaretPosition(pos.getOffset() - 1);
                        // Selects and deletes the one character before the marker, the extra break
                        // left by inserting the paragraphs.
                        comp.setSelectionStart(pos.getOffset() - 2);
                        comp.replaceSelection("");
                    }
                    comp.setCaretPosition(pos.getOffset() - 1);
                } catch (Exception e) {
                    new UnhandledExceptionHandler().uncaughtException(e);
                }
            }
        }.actionPerformed(null);
    }

}
