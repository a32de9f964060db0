/*
 * Shows a modal list of FastTrade messages for one chosen account, with a tab strip splitting them
 * into received, sent and deleted (hidden) views. From this list the user can delete or restore
 * messages and import their trades into the library. updateView rebuilds the shared messages
 * vector from the selected account and the current tab, then sorts it by sortColumn and sortOrder;
 * the table model reads rows directly from that vector. refresh fetches the inbox on a background
 * worker, merges the entries into the account's messages, and returns to the event thread to
 * redraw. Layout and sort state are read from FastTradeManager preferences in the constructor and
 * written back by Close, which also releases the manager lock taken on opening.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.license.License;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.IFastTradeInboxEntry;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.ui.JTabStrip;
import com.wellarel.commons.ui.ProgressWindow;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.commons.ui.layout.TopPanel;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("unchecked")
public class Inbox extends JDialog {

	/**
	 * Preference keys used by Close to store the layout and sort state and by the constructor to
	 * read it back; LAST_ACCOUNT holds the selected account's trade secret.
	 */
	public static final String COLUMN_WIDTHS = "columnWidths";
	public static final String COLUMN_ORDER = "columnOrder";
	public static final String SORT_COLUMN = "sortColumn";
	public static final String SORT_ORDER = "sortOrder";
	public static final String DIVIDER_LOCATION = "dividerLocation";
	public static final String WINDOW = "window";
	public static final String LAST_ACCOUNT = "lastAccount";
	
	/**
	 * Set from the combo box at the start of each updateView, so until that runs it can lag behind
	 * the combo's selection.
	 */
	Account selectedAccount;
	/**
	 * Rows backing the table, so table row n is element n here; every rebuild must be followed by
	 * fireTableDataChanged.
	 */
	Vector<Message> messages = new Vector<Message>();
	
	/**
	 * Model column used for sorting (3 is Date) and its direction, 1 ascending and -1 descending,
	 * so by default the newest messages come first.
	 */
	int sortColumn = 3;
	int sortOrder = -1;
	
	/**
	 * Keeps only messages for the current tab: tab 0 takes visible messages with a received
	 * status, tab 1 takes visible ones with a sent status, and tab 2 takes only hidden ones. The
	 * selected message is captured before the vector is cleared so that the same message can be
	 * reselected by equals after sorting. If it is gone, nothing is reselected.
	 */
	public void updateView() {
		selectedAccount = (Account) emailAccounts.getSelectedItem();
		
		Message selected = getSelectedMessage();
		
		messages.removeAllElements();
		for (Message message : selectedAccount.getMessages()) {
			switch (tabs.getSelectedIndex()) {
				// The continue skips to the next message, while break only leaves the switch and
				// falls through to the add.
				case 0: if (!Message.Status.RECEIVED_SET.contains(message.getStatus()) || message.isHidden()) continue;
						break;
				case 1: if (!Message.Status.SENT_SET.contains(message.getStatus()) || message.isHidden()) continue;
						break;
				case 2: if (!message.isHidden()) continue;
						break;
			}
			messages.add(message);
		}
		
		// A sortColumn of -1, which can come from preferences, leaves the order returned by
		// getMessages.
		if (sortColumn != -1)
			Collections.sort(messages, new MessageComparator());
		
		messageTableModel.fireTableDataChanged();
		
		int position = messages.indexOf(selected);
		if (position != -1)
			messageTable.changeSelection(position, 0, false, false);
	}

	public void refresh() {
		final Account account = selectedAccount;
		// The account is captured when the task is submitted, so switching the combo while the
		// fetch runs still merges into the account that was asked for.
		FastDrawGUI.currentBackgrounder().submit(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// This runs on the worker thread, so the cursor change is posted to the
						// event thread.
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				});
				
				try {
					final List<IFastTradeInboxEntry> entries = FastTradeClientFactory.getFastTradeClient().getInboxContents(account);
					if (entries == null)
						return;
					
					for (IFastTradeInboxEntry entry : entries) {
						// Entries are matched to existing messages by recipient id; an unknown id
						// gets a new Message for the account, starting as UNREAD, and every field
						// is then overwritten from the entry.
						Message message = account.findMessage(entry.getRecipientId());
						if (message == null) {
							message = new Message(account);
							message.setRecipientId(entry.getRecipientId());
							message.setStatus(Message.Status.UNREAD);
						}
						
						message.setSubject(entry.getSubject());
						message.setMessage(entry.getMessage());
						message.setDate(entry.getMessageDate());
						message.setFrom(entry.getAuthorName());
						message.setSport(entry.getSport());
						message.setFileSize (entry.getFileSize());
						
						// Keeps the highest positive id seen: with lastId 40 and entries 41 and
						// 38, lastId ends at 41, and ids of 0 or below never change it.
						if ((message.getRecipientId() > 0) && (message.getRecipientId() > account.getLastId()))
							account.setLastId(entry.getRecipientId());
					}
					
					SwingUtilities.invokeLater (new Runnable () {
						public void run () {
							// If the dialog was closed while fetching, neither the view, the menu
							// model nor the cursor is touched.
							if (isVisible()) {
								// The view is redrawn only if the fetched account is still the one
								// on screen; the menu model is told the entry count either way.
								if (account.equals(selectedAccount))
									Inbox.this.updateView();
								InboxMenuModel.checkAccount(account, entries.size());
								Inbox.this.setCursor(Cursor.getDefaultCursor());
							}
						}
					});
				}
				catch (final InvalidAccountException iae) {
					SwingUtilities.invokeLater (new Runnable () {
						public void run () {
							new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(), "Refresh Mailbox", "<html><b>Could not access FastTrade mail for " + account.getEmail() + "!</b>" +
															"<br><br>You have not yet validated your email address.<br>Please check your email and click on the link to validate your account.<br>You cannot send or receive FastTrades until this action is completed.");
							Inbox.this.setCursor(Cursor.getDefaultCursor());
						}
					});
				}
				catch (final FastTradeException e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(), "Refresh Mailbox", "<html>Couldn't fetch new messages: " + e.getMessage() +
															"<br><br>Please ensure you are connected to the Internet, then try again.<br>Please contact Customer Support if you need further assistance.");
							Inbox.this.setCursor(Cursor.getDefaultCursor());
						}
					});
				}
			}
		}, "FastTrade", "Fetching new Messages from FastTrade");
	}
	
	/**
	 * Returns the checked messages if any are checked and the user confirms, an empty list on
	 * cancel, and otherwise just the selected row; with no selected row and nothing checked the
	 * list is empty.
	 */
	public final List<Message> getOperableMessageList(String title) {
		// Checked messages take precedence over the selected row, even when a row is selected.
		Message selected = getSelectedMessage();
		if ((selected == null) && getCheckedMessages().isEmpty())
			return new ArrayList<Message>();
		
		List<Message> checked = getCheckedMessages();
		if (checked.size()>0) {
			String[] options = new String[] {"All Checked Messages", "Cancel"};
			// Only option 0 returns the checked list; Cancel (1) or closing the dialog (-1) yields
			// an empty list, so callers do nothing.
			switch (JOptionPane.showOptionDialog(FastDrawGUI.getUI().getFrame(), "Do this operation for all checked messages?", title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0])) {
				case 0:	return checked;
				default:	return new ArrayList<Message>();
			}
		}
		else
			return Arrays.asList(selected);
	}
	
	/**
	 * A selected row of -1 or an index past the end makes get throw, so null comes back for no
	 * selection; every exception is swallowed here.
	 */
	private Message getSelectedMessage() {
		try {
			return messages.get(messageTable.getSelectedRow());
		} catch (final Exception e) {
		}
		return null;
	}

	/**
	 * Only rows on the current tab are scanned, so messages checked on another tab are not
	 * included.
	 */
	private List<Message> getCheckedMessages() {
		final List<Message> checked = new ArrayList<Message>();
		for (final Message message : messages) {
			if (message.isSelected())
				checked.add(message);
		}
		return checked;
	}

	/**
	 * The six columns are status icon, checkbox, subject, date, from/to and sport, and every value
	 * is read live from messages by row index.
	 */
	AbstractTableModel messageTableModel = new AbstractTableModel() {
		public int getColumnCount() {
			return 6;
		}

		public int getRowCount() {
			return messages.size();
		}

		// Status.class routes column 0 to StatusRenderer, and Boolean.class makes JTable draw and
		// edit column 1 as a checkbox.
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0:
					return Message.Status.class;
				case 1:
					return Boolean.class;
				case 2:
					return String.class;
				case 3:
					return String.class;
				case 4:
					return String.class;
				case 5:
					return String.class;
			}
			return null;
		}

		public String getColumnName(int columnIndex) {
			Object name = null;
			switch (columnIndex) {
				case 0:
					name = "";
					break;
				case 1:
					name = "";
					break;
				case 2:
					name = "Subject";
					break;
				case 3:
					name = "Date";
					break;
				case 4:
					// The title of the column 4 header follows the tab, matching what getValueAt
					// puts in that column.
					switch (tabs.getSelectedIndex()) {
						case 0:
							name = "From";
							break;
						case 1:
							name = "To";
							break;
						case 2:
							name = "From / To";
					}
					break;
				case 5:
					name = "Sport";
					break;
			}
			
			// The sorted column's header is bold with an arrow glyph, one for sortOrder 1 and
			// another for any other value.
			if (columnIndex == sortColumn)
				name = "<html><b>" + name + (sortOrder == 1 ? " &#x25B2;" : " &#x25BC;") + "</b></html>";

			return (String) name;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			String value = null;
			switch (columnIndex) {
				case 0:
					return messages.get(rowIndex).getStatus();
				case 1:
					return messages.get(rowIndex).isSelected();
				case 2:
					value = messages.get(rowIndex).getSubject();
					break;
				case 3:
					// Medium date style with long time style in the default locale.
					value = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(messages.get(rowIndex).getDate());
					break;
				case 4:
					switch (tabs.getSelectedIndex()) {
						case 0:
							value = messages.get(rowIndex).getFrom();
							break;
						case 1:
							value = ListManager.merge(messages.get(rowIndex).getTo(), "; ");
							break;
						case 2:
							// On the Deleted tab, sent messages show their recipients joined with
							// "; " and all others show the sender.
							if (Message.Status.SENT_SET.contains(messages.get(rowIndex).getStatus()))
								value = ListManager.merge(messages.get(rowIndex).getTo(), "; ");
							else
								value = messages.get(rowIndex).getFrom();
					}
					break;
				case 5:
					value = messages.get(rowIndex).getSport().toString();
					break;
			}
			
			// Only String columns reach this point, because columns 0 and 1 return early; text in
			// rows with UNREAD or READ status is shown in bold.
			if ((messages.get(rowIndex).getStatus() == Message.Status.UNREAD) || (messages.get(rowIndex).getStatus() == Message.Status.READ))
				value = "<html><b>" + value + "</b>";
			
			return value;
		}
		
		// Only the checkbox column is editable, so only column 1 writes back, setting the
		// message's selected flag.
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 1:
					messages.get(rowIndex).setSelected(((Boolean) value).booleanValue());
					break;
			}
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1;
		}
	};

	/**
	 * Draws a status as its icon, with its text as the tooltip; any other value falls back to the
	 * default text rendering.
	 */
	private static class StatusRenderer extends DefaultTableCellRenderer {
		public StatusRenderer() {
		}

		@Override
		protected void setValue(Object value) {
			if ((value != null) && (value instanceof Message.Status)) {
				Message.Status status = (Message.Status) value;
				setIcon(status.getIcon());
				setToolTipText(status.getText());
			}
			else
				super.setValue(value);
		}
	}
	
	/**
	 * Each comparison is multiplied by sortOrder to flip direction: dates a before b give a
	 * negative value, times -1 gives a positive one, so b comes first. Column 4 always compares
	 * getFrom, whatever the tab. Other columns compare equal, and since Collections.sort is
	 * stable, the account order is kept.
	 */
	private class MessageComparator implements Comparator<Message> {
		public int compare(Message m1, Message m2) {
			switch(sortColumn) {
				case 2:	return (m1.getSubject().compareToIgnoreCase(m2.getSubject()) * sortOrder);
				case 3:	return (m1.getDate().compareTo(m2.getDate()) * sortOrder);
				case 4:	return (m1.getFrom().compareToIgnoreCase(m2.getFrom()) * sortOrder);
				case 5:	return (m1.getSport().compareTo(m2.getSport()) * sortOrder);
			}
			return 0;
		}
	}
	
	JComboBox emailAccounts = new JComboBox();
	JTabStrip tabs = new JTabStrip(2);
	
	JLabel instructions = new JLabel("<html>Welcome to the FastTrade Manager.  The Received tab lists the FastTrades that have been sent to you as well as public trades made available to you by Fast Model and its content partners.  You can add the contents of a particular FastTrade to your FastDraw library by using the \"Add to Library\" button.<br><br>");
	
	/**
	 * Pushes the rendering hints only for the duration of the table's paint and pops them
	 * afterwards, so other components keep their own hints.
	 */
	JTable messageTable = new JTable(messageTableModel)  {
		public void paint (Graphics g) {
			Rendering.push(g, Rendering.normalRenderingHints);
			super.paint(g);
			Rendering.pop(g);
		}
	};
	JTextPane messageText = new JTextPane();
	
	JSplitPane split;
	
		/**
		 * Works in two phases. First, a background download is started for each chosen message
		 * that has no fdb yet, recorded in downloadTasks. Then a ProgressWindow task repeatedly
		 * scans the pending list, imports each message whose download is finished or was not
		 * needed, and sleeps between passes.
		 */
		JButton addToLibrary = new JButton(new AbstractAction("Add to Library") {
			public void actionPerformed(ActionEvent e) {
				try {
					final List<Message> messageSet = getOperableMessageList("Add Messages to Library");
					
					final Map<Message, Future> downloadTasks = new HashMap<Message, Future>();
					for (final Message pending : messageSet) {
						if (pending.getFdb() == null) {
							final Message target = pending;
							assert (target.getRecipientId() != null);
							downloadTasks.put(pending, FastDrawGUI.currentBackgrounder().submit(new Runnable() {
								public void run() {
									try {
										// The trial account fetches trades with the licensed user's email
										final String email = selectedAccount.getEmail().equalsIgnoreCase(Account.TRIALEMAILADDRESS) ? License.getInstance().getEmail() : selectedAccount.getEmail();
										// A null result leaves the message without data, which the
										// import phase reports as unable to retrieve.
										byte[] fdb = FastTradeClientFactory.getFastTradeClient().getTrade(email, selectedAccount.getTradeSecret(), target.getRecipientId());
										if (fdb != null)
											target.setFdb(fdb);
									} catch (final FastTradeException e) {
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(), "FastTrade", "<html>Couldn't retrieve Trade: " + e.getMessage() + "<br><br>Please ensure you are connected to the Internet, then try again.<br>Please contact Customer Support if you need further assistance.");
											}
										});
									}
								}
							}, "FastTrade", "Retrieving Trade from Server"));
						}
					}
					
					new ProgressWindow("Adding Messages", true, new ProgressWindow.Task() {
						public void run(ProgressWindow.Status status) throws Exception {
							status.setMax(messageSet.size());

							List<Message> localMessages = new ArrayList<Message>(messageSet);

							// The label lets a failure inside the inner iterator leave both loops
							// at once.
							processing:
							while ((localMessages.size() > 0) && !status.isCanceled()) {
								for (Iterator<Message> iterator = localMessages.iterator(); iterator.hasNext() && !status.isCanceled();) {
									final Message current = iterator.next();
									
									Future future = downloadTasks.get(current);
									// No future means the message already had its fdb when the
									// button was pressed.
									if ((future == null) || future.isDone()) {
										try {
											// Dialogs and the import must run on the event thread;
											// invokeAndWait blocks this task until the user has
											// answered.
											SwingUtilities.invokeAndWait(new Runnable() {
												public void run() {
													Project project = null;
													if (current.getFdb() == null)
														JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "<html>Unable to retrieve Plays from message '" + current.getSubject() + "'.<br><br>Please contact Customer Support for assistance.", "Add to Library", JOptionPane.ERROR_MESSAGE);
													else {
														try {
															project = current.getProject();
														}
														catch (Exception e) {
															new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(e);
															// After reporting the load error, the stored fdb
															// entry is dropped from the message's data tree.
															current.datatree.remove("fdb");
															JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "<html>An error occurred loading message '" + current.getSubject() + "'.<br><br>Please contact Customer Support for assistance.", "Add to Library", JOptionPane.ERROR_MESSAGE);
														}
													}
													
													// Only a successful import marks the message ADDED.
													// Any other outcome asks whether to continue, unless
													// this message is the last one still pending;
													// answering No throws CancellationException.
													if ((project != null) && ImportMessage.doImport(FastDrawGUI.getUI().getFrame(), project))
														current.setStatus(Message.Status.ADDED);
													else if (current != localMessages.get(localMessages.size() - 1)) {
														if (JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(), "<html>Message skipped.<br><br>Would you like to continue adding the remaining FastTrade messages to the Library?", "Add to Library", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION)
															throw new CancellationException("User Canceled");
													}
												}
											});
										}
										catch (Exception e) {
											// invokeAndWait wraps the thrown CancellationException
											// in InvocationTargetException. This catch, which also
											// takes interrupts, stops all processing before the
											// message is removed from the pending list.
											break processing;
										}
										
										iterator.remove();
										downloadTasks.remove(current);
										status.advance();
									}
								}
								
								// While downloads are still running, passes repeat every 100 ms.
								if (localMessages.size() > 0) {
									Thread.sleep(100);
								}
							}

							// cancel(false) stops queued downloads from starting but lets any
							// running one finish.
							if (downloadTasks.size() > 0) {
								for (Future future : downloadTasks.values())
									if (!future.isDone())
										future.cancel(false);
							}
							
							// Redraws afterwards so that ADDED statuses and any changed rows
							// appear.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									updateView();
								}
							});
						}
					});
				}
				catch (Exception ex) {
					new com.wellarel.commons.util.UnhandledExceptionHandler().uncaughtException(ex);
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
								"The selected message(s) cannot be added to the library, due to an internal error.  Please contact Support.",
									"Add Messages to Library", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		/**
		 * Messages are only flagged hidden or visible, never removed: on the Deleted tab (2) the
		 * button restores them, and on other tabs it hides them. The tab listener swaps the label
		 * to match.
		 */
		JButton hide = new JButton(new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent e) {
				if (tabs.getSelectedIndex() == 2) {
					for (Message message : getOperableMessageList("Recover Deleted Messages"))
						message.setHidden(false);
				}
				else {
					for (Message message : getOperableMessageList("Delete Messages"))
						message.setHidden(true);
				}
				updateView();
			}
		});
		JButton refresh = new JButton(new AbstractAction("Refresh") {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
	JPopupMenu accountActions = new JPopupMenu();
	JButton accountActionButton = new BasicArrowButton(BasicArrowButton.EAST);
		JMenuItem removeAccount = new JMenuItem(new AbstractAction("Remove Account") {
			public void actionPerformed(ActionEvent e) {
				// The trial account is recognised by comparing its trade secret, ignoring case,
				// with this constant and is refused.
				if (selectedAccount.getTradeSecret().equalsIgnoreCase("TRIAL_TRADE_SECRET_PLACEHOLDER")) {
					JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(), "The Trial FastTrade account cannot be removed.", "FastTrade", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
						"<html>Are you sure you want to remove account '" + selectedAccount + "'?" +
						"<br><br>This will permanently remove all trade history for this account from this computer." +
						"<br>(Plays and Playbooks added to the Library will remain).",
						 "Remove Account",
			             JOptionPane.YES_NO_OPTION,
					     JOptionPane.WARNING_MESSAGE)) {

					// The manager lock is taken before the account is removed; refreshAccounts
					// then reloads the combo, or closes the dialog if no accounts remain.
					FastTradeManager.getInstance().lock();
					FastTradeManager.getInstance().removeAccount(selectedAccount);
					
					refreshAccounts();
				}
			}
		});
		JMenuItem registerAccount = new JMenuItem(new AbstractAction("Validate Additional Email...") {
			public void actionPerformed(ActionEvent e) {
				if (new ValidateEmailDialog(FastDrawGUI.getUI().getFrame()).getValidationTask() != null) {
					// The placeholder string only shows progress: the combo listener snaps back to
					// selectedAccount if the string is picked, and refreshAccounts replaces the
					// whole model.
					emailAccounts.addItem("(Validating...)");
				
					refreshAccounts();
				}
			}
		});
		
	/**
	 * The task runs on the background worker, but all Swing work happens on the event thread
	 * through invokeAndWait. The previous account stays selected if it is still present; otherwise
	 * the first account is selected.
	 */
	private void refreshAccounts () {
		FastDrawGUI.currentBackgrounder().submit(new Callable<Object>() {
			public Object call() throws Exception {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						Account selected = selectedAccount;
						Vector<Account> accounts = FastTradeManager.getInstance().getAccounts();
						
						// With no accounts left, clicking Close saves preferences, releases the
						// lock and hides the dialog.
						if (accounts.size() == 0)
							close.doClick();
						else {
							emailAccounts.setModel(new DefaultComboBoxModel(accounts));
							
							int position = accounts.indexOf(selected);
							if (position == -1)
								emailAccounts.setSelectedIndex(0);
							else
								emailAccounts.setSelectedIndex(position);
							
							updateView();
						}
					}
				});
				return null;
			}
		}, "FastTrade", "Refreshing");
	}
	
		JButton close = new JButton(new AbstractAction("Close") {
			public void actionPerformed(ActionEvent e) {
				try {
					final DataTree preferences = FastTradeManager.getInstance().getPreferences();
						
						// Widths are saved per view position, in display order.
						preferences.put(COLUMN_WIDTHS, new Integer[] {
								messageTable.getColumnModel().getColumn(0).getPreferredWidth(),
								messageTable.getColumnModel().getColumn(1).getPreferredWidth(),
								messageTable.getColumnModel().getColumn(2).getPreferredWidth(),
								messageTable.getColumnModel().getColumn(3).getPreferredWidth(),
								messageTable.getColumnModel().getColumn(4).getPreferredWidth(),
								messageTable.getColumnModel().getColumn(5).getPreferredWidth()
							});
		
						// Stores the model index shown at each view position: dragging Date to the
						// front gives [3, 0, 1, 2, 4, 5], which the constructor reapplies as each
						// view column's model index.
						preferences.put(COLUMN_ORDER, new Integer[] {
								messageTable.getColumnModel().getColumn(0).getModelIndex(),
								messageTable.getColumnModel().getColumn(1).getModelIndex(),
								messageTable.getColumnModel().getColumn(2).getModelIndex(),
								messageTable.getColumnModel().getColumn(3).getModelIndex(),
								messageTable.getColumnModel().getColumn(4).getModelIndex(),
								messageTable.getColumnModel().getColumn(5).getModelIndex()
							});
						
						preferences.put (SORT_COLUMN, sortColumn);
						preferences.put (SORT_ORDER, sortOrder);
						
						Rectangle bounds = getBounds();
						preferences.put (WINDOW, new Integer[] {bounds.x, bounds.y, bounds.width, bounds.height});
		
						preferences.put(Inbox.LAST_ACCOUNT, selectedAccount.getTradeSecret());
						preferences.put(DIVIDER_LOCATION, split.getDividerLocation());
				} finally {
					// The lock is released in finally, so it is freed even if saving a preference
					// throws.
					FastTradeManager.getInstance().unlock();
				}
				setVisible(false);
			}
		});
	
	/**
	 * TABLE
	 */
		ListSelectionListener tableListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (messageTable.getSelectedRow() > -1) {
					try {
						Message message = getSelectedMessage();
						messageText.setText(message.getMessage());
						messageText.setCaretPosition(0);
						
						if (message.getStatus() == Message.Status.UNREAD) {
							message.setStatus(Message.Status.READ);
							// A count of 0 is passed to the menu model because nothing new was
							// fetched; only the unread state changed.
							InboxMenuModel.checkAccount(selectedAccount, 0);
							messageTableModel.fireTableRowsUpdated(messageTable.getSelectedRow(), messageTable.getSelectedRow());
						}
						addToLibrary.setEnabled(true);
						hide.setEnabled(true);
					} catch (final Exception ex) {
					}
				}
				else {
					messageText.setText("");
					boolean enabled = getCheckedMessages().size() > 0;
					addToLibrary.setEnabled(enabled);
					hide.setEnabled(enabled);
				}
			}
		};
		
		/**
		 * Clicks on the header are converted to model columns, so sorting follows the data even
		 * after columns are reordered. Columns 0 and 1 are not sortable. A new column starts
		 * ascending, and clicking the same column flips it: Date at -1 becomes 1, while a click on
		 * Subject sets column 2 ascending.
		 */
		MouseListener tableHeaderListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				int col = messageTable.getTableHeader().columnAtPoint(event.getPoint());
				col = messageTable.convertColumnIndexToModel(col);
				if (col > 1) {
					if (col != sortColumn) {
						sortColumn = col;
						sortOrder = 1;
					}
					else
						sortOrder *= -1;
					
					updateHeaders();
					updateView();
				}
			}
		};
		
	/**
	 * The constructor sets header values on the columns explicitly, and those override the model
	 * names, so each header is rebuilt here from its model column after a sort or tab change.
	 */
	private void updateHeaders () {
		for (int count = 0; count < messageTableModel.getColumnCount(); count++)
			messageTable.getColumnModel().getColumn(count).setHeaderValue(messageTableModel.getColumnName(messageTable.convertColumnIndexToModel(count)));
		messageTable.getTableHeader().resizeAndRepaint();
	}
	
	public Inbox(JFrame parent, String account) {
		super(parent, "FastTrade Manager", true);
		
		// If the manager lock can't be obtained, the constructor returns before anything is built,
		// and the dialog is never shown.
		if (!FastTradeManager.getInstance().getLockWithOverride(parent))
			return;
		
		emailAccounts.setModel(new DefaultComboBoxModel(FastTradeManager.getInstance().getAccounts()));
		// The account is looked up from the passed string; selectedAccount stays null until
		// updateView runs at the end.
		emailAccounts.setSelectedItem(FastTradeManager.getInstance().getAccount(account));
		
		tabs.setButtonsVisible(false);
		tabs.add("Received");
		tabs.add("Sent");
		tabs.add("Deleted");
		tabs.setSelectedIndex(0);
		tabs.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (tabs.getSelectedIndex() == 2)
						hide.setText("Undelete");
					else
						hide.setText("Delete");
					
					updateHeaders();
					updateView();
				}
			}
		});
		
		emailAccounts.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// A String item is the validating placeholder, so selecting it reverts to the
				// current account.
				if (emailAccounts.getSelectedItem() instanceof String) {
					emailAccounts.setSelectedItem(selectedAccount);
					return;
				}
				
				updateView();
				// Switching to an account that has pending mail fetches it automatically.
				if (InboxMenuModel.hasPending((Account) emailAccounts.getSelectedItem()))
					refresh.doClick();
			}
		});
		
		// Closing the window goes through the Close button, so preferences are saved and the lock
		// is released.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close.doClick();
			}
		});
		
		accountActions.add(removeAccount);
		accountActions.add(registerAccount);
		accountActionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				accountActions.show(accountActionButton, accountActionButton.getWidth(), 0);
			}
		});
		
		messageTable.setGridColor(Color.lightGray);
		messageTable.getSelectionModel().addListSelectionListener(tableListener);
		messageTable.getColumnModel().getSelectionModel().addListSelectionListener(tableListener);
		messageTable.setRowHeight(18);
		messageTable.setDefaultRenderer(Message.Status.class, new StatusRenderer());
		messageTable.getTableHeader().addMouseListener(tableHeaderListener);
		messageTable.setShowVerticalLines(false);
		// With auto-resize off, the restored column widths are kept and the table scrolls
		// horizontally instead of fitting.
		messageTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The popup is checked on both press and release because platforms differ on which mouse
		// event is the popup trigger.
		messageTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(messageTable, e.getX(), e.getY());
		    }
			
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(messageTable, e.getX(), e.getY());
		    }
		});
		
		addToLibrary.setEnabled(false);
		hide.setEnabled(false);
		
		DataTree preferences = FastTradeManager.getInstance().getPreferences();
		// Sort state is loaded before fireTableStructureChanged rebuilds the columns, so the
		// headers carry the sort marker.
		sortColumn = preferences.getInteger (SORT_COLUMN, sortColumn);
		sortOrder = preferences.getInteger (SORT_ORDER, sortOrder);
		
		messageTableModel.fireTableStructureChanged();
		
		// Six widths and six model indexes are applied to view columns 0 to 5; the default order
		// maps each view column to the same model column.
		Integer[] sizes = preferences.getIntegerArray(COLUMN_WIDTHS, new Integer[] {18, 18, 160, 120, 120, 120});
		Integer[] cols = (preferences.getIntegerArray(COLUMN_ORDER, new Integer[] {0, 1, 2, 3, 4, 5}));
		for (int count = 0; count < 6; count++) {
			TableColumn column = messageTable.getColumnModel().getColumn(count);
			column.setPreferredWidth(sizes[count]);
			column.setModelIndex(cols[count]);
			column.setHeaderValue(messageTableModel.getColumnName(cols[count]));
		}
		
		/**
		 * Message List Panel
		 */
		BorderPanel instructionPanel = new BorderPanel(5, new Component[] {
					emailAccounts,
					null,
					new BottomPanel(0, 5, true, new Object[] {
							addToLibrary,
							hide,
							refresh,
							"Email:"
						}),
					null,
					accountActionButton
				});
		
		JScrollPane messageTableScroll = new JScrollPane(messageTable);
		messageTableScroll.setPreferredSize(new Dimension(500, 200));
		
		messageText.setEditable(false);
		messageText.setContentType("text/html");
		JScrollPane textScroll = new JScrollPane(messageText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textScroll.setPreferredSize(new Dimension(500, 175));
		
		LeftSidePanel messageListPanel = new LeftSidePanel(0, 0, true, new Object[] {
				instructions,
				instructionPanel,
				tabs
		});
		
		BorderPanel messageFrame = new BorderPanel(5, 5, new Component[] {
				messageTableScroll,
				messageListPanel
		});
		
		BorderPanel inboxFrame = new BorderPanel(new Component[] {
				textScroll,
				messageFrame,
				null,
				new TopPanel(1, 0, true, new Object[] {close})
		});
				
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, messageFrame, inboxFrame);
		// The divider defaults to 200 pixels when no preference is stored.
		split.setDividerLocation (preferences.getInteger(DIVIDER_LOCATION, 200));
		
		getContentPane().add (split);
		
		// Saved bounds are restored; otherwise the dialog is packed and centred, so a 600 by 500
		// dialog on a 1920 by 1080 screen sits at (660, 290).
		Integer[] window = preferences.getIntegerArray(WINDOW);
		if (window != null) {
			setBounds(window[0], window[1], window[2], window[3]);
			validate();
		}
		else {
			pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation ((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		}
		
		// Cached messages are shown first, then a fetch is started; setVisible blocks here because
		// the dialog is modal, until Close hides it.
		updateView();
		refresh.doClick();
		setVisible(true);
	}
	
	/**
	 * Each item mirrors a button's current label (Delete or Undelete) and enabled state, and
	 * clicks that button, so the menu and buttons share one code path.
	 */
	public void showPopup (Component component, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction(addToLibrary.getText()) {
			public void actionPerformed(ActionEvent event)
			{
				addToLibrary.doClick();
			}
		}).setEnabled(addToLibrary.isEnabled());
		
		menu.add(new AbstractAction(hide.getText()) {
			public void actionPerformed(ActionEvent event)
			{
				hide.doClick();
			}
		}).setEnabled(hide.isEnabled());
		
		menu.addSeparator();
		
		menu.add(new AbstractAction(refresh.getText()) {
			public void actionPerformed(ActionEvent event)
			{
				refresh.doClick();
			}
		}).setEnabled(refresh.isEnabled());
		
		menu.show(component, x, y);
	}
}
