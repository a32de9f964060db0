package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.IFastTradeUser;
import com.wellarel.fastdraw.FastDrawGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The inbox entries of the FastTrade menu: below the FastTrade Manager item, one entry per
 * account showing how many new messages it has, which opens the manager on that account. New
 * means unread in the local inbox, or waiting on the server and not yet fetched; the server is
 * asked for each account's message count by checkAccounts.
 */
public class InboxMenuModel
	{
	/** Messages waiting on the server, not yet fetched, by account trade secret. */
	private static final Map<String, Integer> pending = new HashMap<String, Integer>();

	/** The account entries currently shown, and the menu they are in. */
	private static final List<JMenuItem> entries = new ArrayList<JMenuItem>();
	/**
	 * Set by checkAccounts; while it is null, rebuild does nothing.
	 */
	private static JMenu menu;

	/**
	 * Opens the FastTrade Manager on the account with new messages, else on the account last
	 * viewed. Without any account, the email validation dialog is shown instead.
	 */
	public static ActionListener getInboxMenuAction()
		{
		return new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
			{
			openInbox(null);
			}
		};
		}

	/**
	 * Rebuilds the menu's account entries, from the server's message counts when checkServer is
	 * set. The server is asked in the background, so this may be called from any thread. With
	 * notify, the user is offered the FastTrade Manager when there are new messages (used at
	 * start-up).
	 */
	public static void checkAccounts(final boolean checkServer, final JMenu menu, final boolean notify)
		{
		// Stored before the background task so the rebuild it schedules finds the menu.
		InboxMenuModel.menu = menu;
		FastDrawGUI.currentBackgrounder().submit(new Runnable()
		{
		public void run()
			{
			final Vector<Account> accounts = FastTradeManager.getInstance().getAccounts();
			if(checkServer && accounts.size() > 0)
				{
				try
					{
					Map<IFastTradeUser, Integer> status = FastTradeClientFactory.getFastTradeClient()
							.getInboxStatus(new ArrayList<IFastTradeUser>(accounts));
					for(Map.Entry<IFastTradeUser, Integer> entry : status.entrySet())
						{
						Account account = (Account)entry.getKey();
						// Server total less what the local inbox has received, deleted ones
						// included: 5 on the server and 3 received leave 2 pending.
						setPending(account, entry.getValue() - getReceivedCount(account));
						}
					}
				catch(FastTradeException e)
					{
					// server not reached: the counts stay as last known
					}
				}
			// Menu changes and the dialog run on the event dispatch thread, as Swing requires.
			SwingUtilities.invokeLater(new Runnable()
			{
			public void run()
				{
				// Runs even when the server was not asked or not reached, using the counts last
				// known.
				rebuild(accounts);
				if(notify && getNewCount(accounts) > 0 &&
				   JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FastDrawGUI.getUI().getFrame(),
						   "<html>You have new FastTrade messages.<br><br>Would you like to open the FastTrade Manager now?",
						   "FastTrade", JOptionPane.YES_NO_OPTION))
					{
					openInbox(null);
					}
				}
			});
			}
		}, "FastTrade", "Checking for new messages");
		}

	/**
	 * Called by the FastTrade Manager after it fetched count messages of the account from the
	 * server (0 after a message was read), to update the account's entry.
	 */
	public static void checkAccount(Account account, int count)
		{
		// 4 pending and 3 fetched leave 1; a count of 0 only rebuilds.
		setPending(account, getPending(account) - count);
		rebuild(FastTradeManager.getInstance().getAccounts());
		}

	/** True if the server has messages for the account that have not been fetched yet. */
	public static synchronized boolean hasPending(Account account)
		{
		return getPending(account) > 0;
		}

	private static synchronized int getPending(Account account)
		{
		// Keyed by trade secret, so any Account object with the same secret shares one count.
		Integer count = pending.get(account.getTradeSecret());
		return count == null ? 0 : count;
		}

	private static synchronized void setPending(Account account, int count)
		{
		// Never below 0, even if more were received than the server reports.
		pending.put(account.getTradeSecret(), Math.max(0, count));
		}

	/** Messages received in the local inbox, deleted (hidden) ones included. */
	private static int getReceivedCount(Account account)
		{
		int count = 0;
		for(Message.Status status : Message.Status.RECEIVED_SET)
			{
			count += account.getMessageCount(status, true);
			}
		return count;
		}

	private static int getNewCount(Account account)
		{
		// Unread ones exclude deleted messages; pending ones are still on the server.
		return account.getMessageCount(Message.Status.UNREAD, false) + getPending(account);
		}

	private static int getNewCount(List<Account> accounts)
		{
		int count = 0;
		for(Account account : accounts)
			{
			count += getNewCount(account);
			}
		return count;
		}

	/**
	 * Replaces the account entries, placed just after the menu's first item (the FastTrade
	 * Manager), whose enabled state they take.
	 */
	private static void rebuild(List<Account> accounts)
		{
		if(menu == null)
			return;
		// The previous entries go first so repeated rebuilds do not pile up.
		for(JMenuItem item : entries)
			{
			menu.remove(item);
			}
		entries.clear();

		boolean enabled = menu.getItemCount() == 0 || menu.getItem(0).isEnabled();
		// Just after the manager item, or at the top of an empty menu; the increment below keeps
		// the accounts in list order.
		int position = Math.min(1, menu.getItemCount());
		for(final Account account : accounts)
			{
			int count = getNewCount(account);
			// Indented under the manager item; 2 new messages show as " (2 new)" after the email.
			JMenuItem item = new JMenuItem("    " + account.getEmail() + (count > 0 ? " (" + count + " new)" : ""));
			item.setEnabled(enabled);
			item.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				openInbox(account);
				}
			});
			menu.insert(item, position++);
			entries.add(item);
			}
		}

	/** Opens the FastTrade Manager (modal) on the account; null chooses as the menu item does. */
	private static void openInbox(Account account)
		{
		JFrame frame = FastDrawGUI.getUI().getFrame();
		Vector<Account> accounts = FastTradeManager.getInstance().getAccounts();
		if(accounts.size() == 0)
			{
			new ValidateEmailDialog(frame);
			return;
			}
		if(account == null)
			{
			account = chooseAccount(accounts);
			}
		// Rebuilt afterwards so the entries show counts changed in the manager.
		new Inbox(frame, account.getTradeSecret());
		rebuild(FastTradeManager.getInstance().getAccounts());
		}

	private static Account chooseAccount(Vector<Account> accounts)
		{
		for(Account account : accounts)
			{
			if(getNewCount(account) > 0)
				return account;
			}
		DataTree preferences = FastTradeManager.getInstance().getPreferences();
		// A null or unmatched value falls through to the first account, which exists because
		// openInbox returns early when there is none.
		String last = preferences == null ? null : preferences.getString(Inbox.LAST_ACCOUNT);
		for(Account account : accounts)
			{
			if(account.getTradeSecret().equals(last))
				return account;
			}
		return accounts.get(0);
		}
	}
