/*
 * Shows the playbook tree as the drop-down of a combo box instead of a plain list. The model keeps
 * no list of its own: it reads and writes the selection through the library's selected playbook,
 * takes its size from the current project's playbook count, and finds each index by a depth-first
 * walk of the library tree. The custom UI replaces the standard popup with one that floats the
 * library component itself under the combo. When the library reports an item change, the popup
 * closes and the combo fires its own item event, so the combo's listeners see the change.
 * refreshModel rebuilds the tree and notifies list listeners.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.ui.MouseMultiAdapter;
import com.wellarel.commons.ui.tree.Node;
import com.wellarel.fastdraw.Project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class PlaybookLibraryCombo extends JComboBox {

    /**
     * Serves both as the store for the selected playbook and as the component the popup displays.
     */
    PlaybookLibrary library = new PlaybookLibrary(false);
    LibraryModel model = new PlaybookLibraryCombo.LibraryModel();
    public LibraryUI libraryUI = new PlaybookLibraryCombo.LibraryUI();

    public PlaybookLibraryCombo() {
        super();
        setUI(libraryUI);
        setModel(model);
        // No insets and a thin gray line border, applied here because the popup shows this
        // component directly.
        library.setInsets(0);
        library.setBorder(BorderFactory.createLineBorder(Color.gray));
    }

    public Playbook getSelectedItem() {
        return (Playbook) super.getSelectedItem();
    }

    /**
     * The cast throws ClassCastException for any non-null value that is not a Playbook.
     */
    public void setSelectedItem(Object o) {
        super.setSelectedItem((Playbook) o);
    }

    public void refreshModel() {
        model.refresh();
    }

    private class LibraryModel implements ComboBoxModel {

        @Override
        public Object getSelectedItem() {
            return library.getSelectedPlaybook();
        }

        @Override
        public void setSelectedItem(Object o) {
            // The tree is rebuilt before selecting, and select is skipped when the same playbook
            // is already selected.
            refresh();
            if (o != library.getSelectedPlaybook()) {
                library.select((Playbook) o);
            }
        }

        public void refresh() {
            library.rebuild();
            fireContentsChanged();
        }

        @Override
        public int getSize() {
            // Zero without a current project; the count comes from the project, while elements
            // come from the tree walk, so an index with no matching leaf yields null.
            return Project.getCurrent() == null ? 0
                    : Project.getCurrent().getPlaybooks().size();
        }

        /**
         * Countdown shared by the recursive seek calls; getElementAt resets it on every lookup.
         */
        private int seekCount;

        @Override
        public Object getElementAt(int index) {
            // Example: root holds leaf A and folder F containing B and C; index 2 passes A (count
            // 1), descends into F, passes B (count 0) and returns C.
            seekCount = index;
            return seek(library.root);
        }

        // Depth-first walk of the folder tree, counting down seekCount over playbook leaves
        private Playbook seek(PlaybookLibrary.FolderNode folder) {
            Playbook playbook;
            for (Node node : folder) {
                if (node instanceof PlaybookLibrary.PlaybookLeaf) {
                    if (seekCount == 0) {
                        return ((PlaybookLibrary.PlaybookLeaf) node).playbook;
                    } else {
                        seekCount--;
                    }
                } else if (node instanceof PlaybookLibrary.FolderNode) {
                    playbook = seek((PlaybookLibrary.FolderNode) node);
                    if (playbook != null) {
                        return playbook;
                    }
                }
            }
            // Null means this subtree had too few leaves; the caller keeps walking with the count
            // already reduced.
            return null;
        }
        /**
         * JComboBox registers itself here through setModel, which is how refresh reaches the
         * combo.
         */
        private EventListenerList listenerList = new EventListenerList();

        public void addListDataListener(ListDataListener l) {
            listenerList.add(ListDataListener.class, l);
        }

        public void removeListDataListener(ListDataListener l) {
            listenerList.remove(ListDataListener.class, l);
        }

        private void fireContentsChanged() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ListDataListener.class) {
                    ((ListDataListener) listeners[i + 1]).contentsChanged(new ListDataEvent(
                            this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
                }
            }
        }
    }

    private class LibraryUI extends MetalComboBoxUI {

        /**
         * Keeps the Metal look but replaces the popup and the cell renderer.
         */
        protected ComboPopup createPopup() {
            return new PlaybookLibraryCombo.LibraryPopup();
        }

        protected ListCellRenderer createRenderer() {
            return new BasicComboBoxRenderer() {

                public Component getListCellRendererComponent(JList list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    String label = "";
                    if (value != null && value instanceof Playbook) {
                        Playbook playbook = (Playbook) value;
                        // The cell reads as the title followed by the play count in parentheses,
                        // worded by GraphicsUtil.plural; null or non-Playbook values render as an
                        // empty label.
                        label = playbook.getTitle() + " (" + GraphicsUtil.plural(playbook.playCount(), "Play") + ")";
                    }
                    return super.getListCellRendererComponent(list, label,
                            index, isSelected, cellHasFocus);
                }
            };
        }
    }

    private class LibraryPopup implements ComboPopup {

        /**
         * Exists only to satisfy getList; show() puts the library, not this list, on screen.
         */
        JList list = new JList(model);
        Popup popup = null;

        public LibraryPopup() {
            // Paired with the removal in uninstallingUI.
            library.addItemListener(itemListener);
        }

        public KeyListener getKeyListener() {
            // Returns null, so the popup adds no key handling to the combo.
            return null;
        }

        public void show() {
            // Width is the larger of the combo's current and preferred widths; height is the
            // maximum row count times the tree's line height, for example 8 rows of 18 px give 144
            // px.
            Dimension popupSize = new Dimension(Math.max(getWidth(),
                    getPreferredSize().width), getMaximumRowCount() * library.getTree().getLineheight());
            library.setPreferredSize(popupSize);
            // The combo's bottom-left corner, converted to screen coordinates because PopupFactory
            // places popups in screen space.
            Point popupLoc = new Point(0, getHeight());
            SwingUtilities.convertPointToScreen(popupLoc, PlaybookLibraryCombo.this);
            firePopupMenuWillBecomeVisible();
            // A Popup cannot be shown again after hide, so each show obtains a new one from the
            // shared factory.
            popup = popupFactory.getPopup(PlaybookLibraryCombo.this, library, popupLoc.x, popupLoc.y);
            popup.show();
        }

        public void hide() {
            // The null check makes repeated hide calls harmless, and clearing the field is what
            // makes isVisible report false.
            if (popup != null) {
                firePopupMenuWillBecomeInvisible();
                popup.hide();
                popup = null;
            }
        }

        public boolean isVisible() {
            return popup != null;
        }

        public JList getList() {
            return list;
        }

        MouseListener mouseListener = new MouseMultiAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A left press on an enabled combo toggles the popup open or closed.
                if (isEnabled() && SwingUtilities.isLeftMouseButton(e)) {
                    if (isVisible()) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        };

        public MouseListener getMouseListener() {
            return mouseListener;
        }

        public MouseMotionListener getMouseMotionListener() {
            // This cast only works because MouseMultiAdapter also implements MouseMotionListener;
            // otherwise it throws ClassCastException.
            return (MouseMotionListener) mouseListener;
        }

        public void uninstallingUI() {
            library.removeItemListener(itemListener);
        }

        public ItemListener itemListener = new ItemListener() {

            public void itemStateChanged(ItemEvent itemEvent) {
                // Any item event from the library closes the popup before the combo re-announces
                // the selection.
                hide();
                // Announced as a selected state change; the item is the library's current selection.
                fireItemStateChanged(new ItemEvent(PlaybookLibraryCombo.this, ItemEvent.ITEM_STATE_CHANGED, library.getSelectedPlaybook(), ItemEvent.SELECTED));
                // Repaints so the combo shows the label of the new selection.
                repaint();
            }

        };
    }
    /**
     * Shared by all combos; each show requests a fresh Popup from it.
     */
    private static final PopupFactory popupFactory = new PopupFactory();
}
