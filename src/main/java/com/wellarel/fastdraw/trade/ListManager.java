/*
 * Modal dialog for editing named mailing lists: a combo box picks a list, a text area shows its
 * entries one per line, and buttons create a list, save or cancel. Edits are held per list name in
 * the changes map and are only written through FastTradeManager when Save is pressed; Cancel or
 * closing the window drops them. AddressListVerifier checks the text area when it loses focus and,
 * if every entry is valid, records the parsed entries in changes. The FastTradeManager lock is
 * taken in the constructor and released when the window closes.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.MatrixPanel;
import com.wellarel.commons.ui.layout.TopPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Allows users to manage their mailing lists */
public class ListManager extends JDialog
{
	/**
	 * Accepts letters, digits, underscore, space, plus and hyphen; used both to check new list
	 * names and to recognise entries that refer to another list.
	 */
	private static final Pattern LIST_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_ +-]+");
	/**
	 * Matches the "Display Name <address>" form; the leading .* allows any name text before the
	 * angle brackets.
	 */
	private static final Pattern EMAIL2_PATTERN = Pattern.compile(".*<[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}>");
	private static final Pattern EMAIL3_PATTERN = Pattern.compile(".*\\[[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}\\]");
	private static final Pattern EMAIL1_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	/**
	 * Filled once at construction; later names are added only through the New button.
	 */
	JComboBox lists = new JComboBox(FastTradeManager.getInstance().getListNames(false));
	JTextArea listItems = new JTextArea();
	/**
	 * Pending edits keyed by list name; an entry here is shown instead of the stored list, and
	 * every entry is written out on Save.
	 */
	Map<String, String[]> changes = new HashMap<String, String[]>();

	public ListManager(JFrame owner, String selectedList)
	{
		super(owner, "List Manager", true);
		setName("List Manager");

		// Without the lock the constructor stops before building anything, so the dialog is never
		// shown.
		if (!FastTradeManager.getInstance().getLockWithOverride(owner))
			return;

		JScrollPane listsp = new JScrollPane(listItems, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		listsp.setPreferredSize(new Dimension(400, 200));

		MatrixPanel main = new MatrixPanel(2, 2, 10, 10,
										   "List:", new BorderPanel(5, lists, null, null,
																	null, newList),
										   new TopPanel("Emails:"), listsp);
		JInsetPanel mp = new BorderPanel(10, main, null, null, new TopPanel(1, 10, true, save, cancel));
		mp.setInsets(10);
		getContentPane().add(mp);

		// The verifier runs when focus leaves the text area, and that is when edits are copied
		// into changes.
		listItems.setInputVerifier(new AddressListVerifier(this));
		// Lets Cancel be pressed while the text area holds invalid entries, because the verifier
		// is not consulted for that focus move.
		cancel.setVerifyInputWhenFocusTarget(false);
		lists.addItemListener(new ItemListener()
		{
			// Runs for both the deselect and the select event of one change; both read the current
			// selection, so the last event decides the text.
			public void itemStateChanged(ItemEvent itemEvent)
			{
				if (lists.getSelectedIndex() == -1)
				{
					listItems.setText("");
					listItems.setEnabled(false);
					return;
				}
				String listName = (String) lists.getSelectedItem();
				// Shows pending edits if this list was changed in this session, so switching away
				// and back keeps unsaved work.
				String[] list = changes.get(listName);
				if (list == null)
					list = FastTradeManager.getInstance().getList(listName);
				listItems.setText(merge(list, "\n"));
				listItems.setEnabled(true);
			}
		});
		// Clearing first makes the following selection fire an item event, so the text area is
		// filled even when index 0 was already selected. With no list at all no event fires, and
		// the text area stays disabled until a new list is selected.
		listItems.setEnabled(false);
		lists.setSelectedIndex(-1);
		if (selectedList != null && !selectedList.equals(""))
			lists.setSelectedItem(selectedList);
		else if (lists.getItemCount() > 0)
			lists.setSelectedIndex(0);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent windowEvent)
			{
				// Closing the window goes through Cancel, so it discards pending edits the same
				// way.
				cancel.doClick();
			}

			public void windowClosed(WindowEvent windowEvent)
			{
				// Releases the lock taken in the constructor once dispose has run from Save,
				// Cancel or a window close.
				FastTradeManager.getInstance().unlock();
			}
		});

		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}

	/**
	 * Appends the separator after every element, then cuts the final one: ["a","b"] with "\n"
	 * gives "a\nb\n", then "a\nb". A null or empty array gives "".
	 */
	static String merge(String[] strings, String separator)
	{
		StringBuilder result = new StringBuilder();

		if (strings == null)
			return "";

		for (String string : strings)
			result.append(string).append(separator);
		if (result.length() > 0)
			result.replace(result.length() - separator.length(), result.length(), "");

		return result.toString();
	}

	static String[] parseList(JTextArea textArea)
	{
		try
		{
			String currentText = textArea.getText();
			// Entries may be separated by newline, comma or semicolon.
			ArrayList<String> nameList = new ArrayList<String>(Arrays.asList(currentText.split("[\n,;]")));
			for (int i = 0; i < nameList.size();)
			{
				String s = nameList.get(i).trim();
				if (s.equals(""))
					nameList.remove(i);
				else
					nameList.set(i++, s);
			}
			return nameList.toArray(new String[nameList.size()]);
		}
		catch (Exception e)
		{
			// On failure the error dialog is shown here and null is returned, which verify treats
			// as invalid without listing any entries.
			Component root = SwingUtilities.getRoot(textArea);
			JOptionPane.showMessageDialog(root, "Invalid email address list", root.getName(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	JButton newList = new JButton(new AbstractAction("New")
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			String s = JOptionPane.<String>showInputDialog(ListManager.this,
					"<html>Simplify your email management by creating mailing lists.  A mailing list is a <br>" +
					"stored collection of e-mail addresses. <br><br>" +
					"Please enter a name for the new List:", "New List", JOptionPane.PLAIN_MESSAGE);
			// Cancelling the input dialog yields null; blank names are ignored without a message.
			if (s != null && !(s = s.trim()).equals(""))
			{
				if (!LIST_NAME_PATTERN.matcher(s).matches())
				{
					JOptionPane.showMessageDialog(ListManager.this,
							"<html>Invalid list name!<br><br>" +
							"A list name can only contain the letters A-Z, the numerals 0-9, " +
							"and the characters - _ and spaces.", "New List", JOptionPane.WARNING_MESSAGE);
					return;
				}

				// For this non-editable combo box, selecting a name that is not in the model
				// leaves the index at -1, so a non-negative index afterwards means the name
				// already exists.
				lists.setSelectedIndex(-1);
				lists.setSelectedItem(s);
				if (lists.getSelectedIndex() > -1)
				{
					JOptionPane.showMessageDialog(ListManager.this,
												  "You already have a list called " + s + "!", "New List",
												  JOptionPane.WARNING_MESSAGE);
					return;
				}

				// The new list has no entry in changes, so the listener shows whatever getList
				// returns for it, and merge turns null into empty text.
				lists.addItem(s);
				lists.setSelectedItem(s);
				// Moving focus to the text area means the verifier will record this list in
				// changes when the user leaves it.
				listItems.requestFocusInWindow();
			}
		}
	});

	JButton save = new JButton(new AbstractAction("Save")
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Only lists whose text passed verification appear here; lists never edited are left
			// as stored.
			for (Map.Entry<String, String[]> entry : changes.entrySet())
				FastTradeManager.getInstance().setList(entry.getKey(), entry.getValue());
			dispose();
		}
	});
	JButton cancel = new JButton(new AbstractAction("Cancel")
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			dispose();
		}
	});

	static class AddressListVerifier extends InputVerifier
	{
		ListManager listManager;
		private String[] items;
		private ArrayList<String> errorValues = new ArrayList<String>();

		AddressListVerifier()
		{
		}

		AddressListVerifier(ListManager listManager)
		{
			this.listManager = listManager;
		}

		public boolean verify(JComponent jComponent)
		{
			errorValues.clear();

			items = parseList((JTextArea) jComponent);
			if (items == null)
				return false;

			for (String item : items)
			{
				// An entry is accepted if it matches any of the three address forms, or if it is a
				// valid list name for which getList returns a list, so lists can include other
				// lists by name.
				if (!EMAIL1_PATTERN.matcher(item).matches() &&
					!EMAIL2_PATTERN.matcher(item).matches() &&
					!EMAIL3_PATTERN.matcher(item).matches() &&
					(!LIST_NAME_PATTERN.matcher(item).matches() ||
					 FastTradeManager.getInstance().getList(item) == null))
					errorValues.add(item);
			}

			// The constructor without a manager only validates; with one, valid entries replace
			// the pending entry for the currently selected list.
			if (listManager != null && errorValues.size() == 0)
				listManager.changes.put((String) listManager.lists.getSelectedItem(), items);

			return (errorValues.size() == 0);
		}

		public boolean shouldYieldFocus(JComponent jComponent)
		{
			if (!verify(jComponent))
			{
				// An empty errorValues here means parseList failed and has already shown its own
				// message.
				if (errorValues.size() > 0)
				{
					Component root = SwingUtilities.getRoot(jComponent);
					JOptionPane.showMessageDialog(root,
							"<html>The following email addresses are invalid:<br><br>" +
							"&nbsp; &nbsp; " + merge(errorValues.toArray(new String[errorValues.size()]), "<br>&nbsp; &nbsp; ") + "<br><br>" +
							"Please correct or remove these entries, then try again.", root.getName(), JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
			((JTextArea)jComponent).setText(merge(items, "\n"));
			return true;
		}
	}
}
