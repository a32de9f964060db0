package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A UI component to move items from one list into another.
 *
 * @param <T> The type of objects the list contains.
 */
public class TwinListSelection<T> extends JComponent implements ItemSelectable {
    @SuppressWarnings("unchecked")
	private Class<T> type;
    private List<T> selection;
    private List<T> available = new ArrayList<T>();

    /**
     * Both lists use DefaultListModel; the casts in the handlers depend on it.
     */
    private JList selectionList = new JList(new DefaultListModel());
    private JScrollPane selectionScroll = new JScrollPane(selectionList);

    private JList unselectedList = new JList(new DefaultListModel());
    private JScrollPane unselectedScroll = new JScrollPane(unselectedList);

    private JButton addItem = new JButton("<");
    private JButton removeItem = new JButton(">");
    private JButton addAll = new JButton("<<");
    private JButton removeAll = new JButton(">>");

    private JLabel selectedLabel = new JLabel("Selected");
    private JLabel unselectedLabel = new JLabel("Available");

    JInsetPanel bodyPanel = new MatrixPanel(2, 3, 10, 5, new Object[]{
            selectedLabel, "", unselectedLabel,
            selectionScroll, new LeftSidePanel(1, 10, true, new Object[]{
                                                 addItem,
                                                 removeItem,
                                                 addAll,
                                                 removeAll
                                             }), unselectedScroll
    });

    public TwinListSelection(Class<T> clazz) {
        type = clazz;
        setLayout(new BorderLayout());
        add(bodyPanel);
        selectionScroll.setMinimumSize(new Dimension(100, 150));
        unselectedScroll.setMinimumSize(new Dimension(100, 150));
        selectionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        unselectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        addItem.setToolTipText("Add");
        addItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ensureSelection();
                // Moves items one at a time until nothing is selected, since removing the selected
                // element from the model drops it from the selection.
                while (unselectedList.getSelectedIndex() != -1) {
                    Object obj = unselectedList.getSelectedValue();
                    selection.add((T) obj);
                    ((DefaultListModel) selectionList.getModel()).addElement(obj);
                    ((DefaultListModel) unselectedList.getModel()).removeElementAt(unselectedList.getSelectedIndex());
                }
            }
        });

        removeItem.setToolTipText("Remove");
        removeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ensureSelection();
                while (selectionList.getSelectedIndex() != -1) {
                    // Removes by index, which assumes selection and the selected-list model stay
                    // in the same order.
                    selection.remove(selectionList.getSelectedIndex());
                    ((DefaultListModel) selectionList.getModel()).removeElementAt(selectionList.getSelectedIndex());
                }

                // The available list is rebuilt from available minus selection, so items return to
                // their original order rather than being appended.
                List<T> unselected = new ArrayList<T>(available);
                unselected.removeAll(selection);
                updateUnselected(unselected);
            }
        });

        addAll.setToolTipText("Add All");
        addAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ensureSelection();
                selection.clear();
                selection.addAll(available);
                updateSelected();
                updateUnselected(new ArrayList<T>());
            }
        });

        removeAll.setToolTipText("Remove All");
        removeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ensureSelection();
                selection.clear();
                updateSelected();
                updateUnselected(available);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public TwinListSelection(List<T> available) {
        // The element type is taken from the first item's runtime class, so an empty list throws,
        // and items of a subclass of another type narrow the array type used by
        // getSelectedObjects.
        this((Class<T>) available.get(0).getClass());
        setAvailable(available);
    }

    /**
     * Displays the TwinListSelection {@link JComponent}
     *
     * @param <T>       The type of objects the lists contain
     * @param owner     The parent {@link Frame}
     * @param title     The text to place in the dialog's title bar
     * @param available The list of available objects
     * @param selection Not used
     * @return The list containing all selected objects, or null if the
     *         dialog was cancelled
     */
    public static <T> List<T> showDialog(Frame owner, String title, List<T> available, List<T> selection) {
        final JDialog dialog = new JDialog(owner, title, true);
        final TwinListSelection selector = new TwinListSelection<T>(available);
        TopPanel topPanel = new TopPanel(1, 0, true, new Object[]{
                new JInsetPanel(new GridLayout(1, 2, 20, 0),
                        new JButton(new AbstractAction("OK") {
                                    public void actionPerformed(ActionEvent e) {
                                        dialog.setVisible(false);
                                    }
                                }
                        ),
                        new JButton(new AbstractAction("Cancel") {
                                    public void actionPerformed(ActionEvent e) {
                                        dialog.setVisible(false);
                                        // Cancel sets the selection to null, which showDialog
                                        // returns as null.
                                        selector.setSelection(null);
                                    }
                                }
                        )
                )
        });
        JInsetPanel body = new BorderPanel(10, new Component[]{selector, null, null, topPanel});

        body.setInsets(10);

        dialog.add(body);
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((screenSize.width - dialog.getWidth()) / 2, (screenSize.height - dialog.getHeight()) / 2);

        dialog.setVisible(true);

        // Runs after the modal dialog closes, because setVisible(true) blocks until then.
        return selector.getSelection();
    }

    /**
     * Returns the text to label the selected column.
     *
     * @return The text to label the selected column.
     */
    public String getSelectedLabel() {
        return selectedLabel.getText();
    }

    /**
     * Sets the text to label the selected column.
     *
     * @param label The text to label the selected column.
     */
    public void setSelectedLabel(String label) {
        selectedLabel.setText(label);
    }

    /**
     * Returns the text to label the unselected column.
     *
     * @return The text to label the unselected column.
     */
    public String getUnselectedLabel() {
        return unselectedLabel.getText();
    }

    /**
     * Sets the text to label the unselected column.
     *
     * @param label The text to label the unselected column.
     */
    public void setUnselectedLabel(String label) {
        unselectedLabel.setText(label);
    }

    /**
     * Returns a list of all the available objects.
     *
     * @return A list of all the available objects.
     */
    public List<T> getAvailable() {
        // Read-only view; the stored list is the caller's own and changes to it show through.
        return Collections.unmodifiableList(this.available);
    }

    /**
     * Sets the contents of the available objects list.
     *
     * @param available The contents of the available objects list.
     */
    public void setAvailable(List<T> available) {
        this.available = available;
        // Existing selections missing from the new available list are dropped, and the rest stay
        // off the available side.
        List<T> unselected = new ArrayList<T>(available);
        ensureSelection();
        unselected.removeAll(selection);
        selection.retainAll(available);
        updateSelected();
        updateUnselected(unselected);
    }

    /** A selection not yet set, or cleared with null, starts again as an empty list. */
    private void ensureSelection() {
        if (selection == null) {
            selection = new ArrayList<T>();
        }
    }

    private void updateSelected() {
        ((DefaultListModel) selectionList.getModel()).clear();
        for (T obj : selection) {
            ((DefaultListModel) selectionList.getModel()).addElement(obj);
        }
    }

    private void updateUnselected(List<T> objects) {
        ((DefaultListModel) unselectedList.getModel()).clear();
        for (T obj : objects) {
            ((DefaultListModel) unselectedList.getModel()).addElement(obj);
        }
    }

    /**
     * Returns a list of all the currently selected objects.
     *
     * @return a list of all the currently selected objects.
     */
    public List<T> getSelection() {
        if (selection != null) {
            return Collections.unmodifiableList(selection);
        }
        return null;
    }

    /**
     * Sets all selected objects.
     *
     * @param selection The selected objects, or null to clear the selection.
     */
    public void setSelection(List<T> selection) {
        if (selection != null) {
            // Filters the caller's own list in place; the list is kept, not copied.
            selection.retainAll(available);
        }
        this.selection = selection;
        ((DefaultListModel) selectionList.getModel()).clear();
        if (selection == null) {
            updateUnselected(available);
            return;
        }
        for (T obj : selection) {
            ((DefaultListModel) selectionList.getModel()).addElement(obj);
        }
        List<T> unselected = new ArrayList<T>(available);
        unselected.removeAll(selection);
        updateUnselected(unselected);
    }

    @SuppressWarnings("unchecked")
	public T[] getSelectedObjects() {
        // Returns null rather than an empty array when nothing is selected; throws if the
        // selection was set to null.
        if (selection.size() == 0) {
            return null;
        } else {
            return selection.toArray((T[]) Array.newInstance(type, selection.size()));
        }
    }

    private ArrayList<ItemListener> itemListeners = new ArrayList<ItemListener>();

    public void addItemListener(ItemListener l) {
        if (l != null) {
            itemListeners.add(l);
        }
    }

    public void removeItemListener(ItemListener l) {
        if (l != null) {
            itemListeners.remove(l);
        }
    }

    protected void fireItemSelected(int id, T item, int stateChange) {
        for (ItemListener l : itemListeners) {
            // A new event is built per listener, all with this component as source.
            l.itemStateChanged(new ItemEvent(this, id, item, stateChange));
        }
    }

}
