package com.wellarel.fastdraw.trade;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.trade.FastTradeClientFactory;
import com.wellarel.commons.trade.FastTradeException;
import com.wellarel.commons.trade.InvalidAccountException;
import com.wellarel.commons.ui.ErrorMessageWindow;
import com.wellarel.commons.util.FileUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.FastDrawGUI;
import com.wellarel.fastdraw.Project;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class to manage and communicate with FastTrade.
 * <p/>
 * The general pattern is:
 * <p/>
 * if(FastTradeManager.lock())
 * {
 * try
 * {
 * manipulate Messages, Accounts, etc., and modify the State
 * }
 * finally
 * {
 * FastTradeManager.unlock();
 * }
 * }
 */
@Singleton
public class FastTradeManager
	{
	// FastTrade file information
	private File tradeFile = new File(Project.getDefaultDataFolder(), "../FastTrade.datatree");

	/**
	 * Holds in-memory state. It is reloaded from disk by syncData only when the file timestamp
	 * differs and no lock is held.
	 */
	private DataTree datatree;  //the datafile's data
	/**
	 * 0 marks data that has never been saved. A missing file also reports lastModified 0, so a
	 * fresh tree and an absent file look in sync.
	 */
	private long timestamp;     //the mod timestamp when datatree was last changed (read & save)
	/**
	 * The lock is reentrant by count: only the first lock() takes the file lock and only the last
	 * unlock() writes and releases it.
	 */
	private int lockCount = 0;  //are we locked, and if so, by how many?

	// manager fields
	public static final String ACCOUNTS = "accounts";
	public static final String MESSAGES = "messages";
	public static final String LISTS = "lists";
	public static final String PREFS = "prefs";

	/**
	 * Default Constructor to create a manager and load the messages from
	 * the FastTrade File.
	 */
	@Inject
	public FastTradeManager()
		{
		// A missing or unreadable file falls back to an empty tree, so the manager is never left
		// without data.
		try
			{
			this.loadFastTradeFile();
			}
		catch(IOException ioe)
			{
			//plug in a basic default datatree
			createNewFastTradeFile();
			}
		catch(Exception e)
			{
			//something more serious happened -- put up a stack trace and then just assume no mailbox
			new UnhandledExceptionHandler().uncaughtException(e);

			//default behavior
			createNewFastTradeFile();
			}
		}

	public static FastTradeManager getInstance()
		{
		return (Commons.getInstance(FastTradeManager.class));
		}

	private void loadFastTradeFile() throws IOException
		{
		//this code does the actual loading of the mailbox file, so no syncData() is done from here
		long newTimestamp = tradeFile.lastModified();
		datatree = DataTree.read(tradeFile);
		timestamp = newTimestamp;
		}

	private void createNewFastTradeFile()
		{
		//OK, we couldn't find a mailbox, so create blank entries so we can write out a blank one if necess
		datatree = new DataTree();
		datatree.putDataTree(ACCOUNTS);

		//and mark it as never saved
		timestamp = 0;
		}

	/**
	 * Writes even when the file changed externally, after warning that the other program's changes
	 * will be overwritten.
	 */
	public void flush()
		{
		//do we think the datatree has changed?
		//compare the modification timestamps
		if(timestamp != tradeFile.lastModified())
			{
			JOptionPane.showMessageDialog(Commons.getAppFrame(),
										  "The FastTrade mailbox file has been unexpectedly modified by another program.\nChanges made by the other program will be lost.",
										  Commons.getAppName(),
										  JOptionPane.ERROR_MESSAGE);
			}

		//write out the file
		try
			{
			datatree.write(tradeFile);
			// Taken after the write so the next syncData does not mistake this process's own save
			// for an outside change.
			timestamp = tradeFile.lastModified();
			}
		catch(IOException ioe)
			{
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(Commons.getAppFrame(),
										  "The FastTrade mailbox file could not be saved.\n" + ioe.getMessage(),
										  Commons.getAppName(),
										  JOptionPane.ERROR_MESSAGE);
			}
		}

	private boolean syncData()
		{
		//do we think the datatree has changed?
		//compare the modification timestamps
		if(!isLocked() && timestamp != tradeFile.lastModified())
			{
			try
				{
				//yes, it's been modified... reload it clean out uncommitted changes
				loadFastTradeFile();
				}
			catch(IOException ioe)
				{
				return false;
				}
			}

		//all is good!
		return true;
		}

	/**
	 * Order matters: the file lock is taken before syncing, so the reload cannot race another
	 * writer, and it is released again if the sync fails.
	 */
	public synchronized boolean lock()
		{
		//are we claiming a first lock?
		if(lockCount == 0)
			{
			try
				{
				//claim the lock on the file
				if(!FileUtil.lockFile(tradeFile))
					{
					//oops, it's locked by another app
					return false;
					}
				}
			catch(IOException e)
				{
				//perhaps we do not have write permission?
				return false;
				}

			//is the data in the file current?
			if(!syncData())
				{
				//ack... something is up, let's give up
				FileUtil.unlockFile(tradeFile);
				return false;
				}
			}

		//increment the lock count
		lockCount++;

		return true;
		}

	/**
	 * Throws when called without a matching lock(). The final unlock flushes before releasing the
	 * file lock so no other instance can write in between.
	 */
	public synchronized boolean unlock()
		{
		//something said to unlock, but it should be locked already!
		if(lockCount <= 0)
			{
			throw new IllegalStateException("FastTrade: unlock() call without matching lock() call");
			}
		//keep track of the unlocks, so that we can save appropriately.
		lockCount--;

		if(lockCount == 0)
			{
			//ok, the last one is unlocking
			//write out the datatree
			flush();

			//and unlock the file
			return (FileUtil.unlockFile(tradeFile));
			}

		//if we got here, the lock was apparently released, so indicate success!
		return true;
		}

	public synchronized boolean isLocked()
		{
		return (lockCount > 0);
		}

	/**
	 * Index 1 of the option array is "Override File Lock"; clicking Cancel or closing the dialog
	 * returns false.
	 */
	public synchronized boolean getLockWithOverride(JFrame parentFrame)
		{
		if(!lock())
			{
			//cannot get the lock -- perhaps another instance of ME has an overlapping mailbox?
			if(JOptionPane.showOptionDialog(parentFrame,
											"<html>The FastTrade data file appears to be in use by another instance of FastDraw.<br>" +
											"FastTrade can only be used from one instance of FastDraw at a time.<br><br>" +
											"If you are certain that no other instances of FastDraw on this computer are using <br>" +
											"FastTrade at the moment, you may Override the File Lock.",
											"FastTrade",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE,
											null,
											new String[]{"Cancel", "Override File Lock"},
											"Cancel") == 1)
				{
				//so the user wants to override the lock... 
				//and try again.
				if(FileUtil.unlockFile(tradeFile) && lock())
					{
					//the override file-lock breaking must have worked -- what luck!
					return true;
					}
				else
					{
					JOptionPane.showMessageDialog(parentFrame,
												  "Couldn't access FastTrade data file.  Please contact Customer Support.",
												  "FastTrade",
												  JOptionPane.ERROR_MESSAGE);
					}
				}
			return false;
			}
		return true;
		}

	public DataTree getPreferences()
		{
		if(!syncData())
			{
			return null;
			}
		return datatree.putDataTree(PREFS);
		}

	/**
	 * The caller must already hold the lock. Ownership passes to the background task, whose
	 * finally releases it, so the caller must not unlock as well.
	 */
	public Future<?> addAccount(final String name, final String email)
		{
		if(!isLocked())
			{
			throw new IllegalStateException("FastTrade.addAccount requires the lock to be claimed.");
			}

		return FastDrawGUI.currentBackgrounder().submit(new Runnable()
		{
		public void run()
			{
			try
				{
				String trSecret = FastTradeClientFactory.getFastTradeClient()
						.register(email, License.getInstance().getSecret(), Project.getCurrent().getSport());

				//put a new empty datatree for account messages
				DataTree subtree = datatree.putDataTree(ACCOUNTS).putDataTree(trSecret);
				synchronized(subtree)
					{
					subtree.put(Account.NAME, name);
					subtree.put(Account.EMAIL, email);
					subtree.put(Account.TRADESECRET, trSecret);
					}
				}
			catch(final FastTradeException e)
				{
				e.printStackTrace();
				SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(),
										   "Validate Email",
										   "<html>Account registration failed: " + e.getMessage() +
										   "<br><br>Please ensure you are connected to the Internet, then try again." +
										   "<br>Please contact Customer Support if you need further assistance.");
					}
				});
				}
			finally
				{
				//always unlock it!
				FastTradeManager.this.unlock();
				}
			}
		}, "FastTrade", "Validating Email");
		}

	public Account getAccount(String tradeSecret)
		{
		// Returns null both when syncing fails and when no account has that secret.
		return (syncData() && datatree.putDataTree(ACCOUNTS).getDataTree(tradeSecret) != null ? new Account(datatree.putDataTree(ACCOUNTS).getDataTree(tradeSecret)) : null);
		}

	public Account getAccountByEmail(String emailAddress)
		{
		if(!syncData())
			{
			return null;
			}

		// Trees that are not valid accounts are skipped by the empty catch.
		for(Object obj : datatree.putDataTree(ACCOUNTS))
			{
			if(obj instanceof DataTree)
				{
				try
					{
					Account account = new Account((DataTree)obj);
					if(account.getEmail().equals(emailAddress))
						{
						return account;
						}
					}
				catch(Exception e)
					{
					}
				}
			}
		return null;
		}

	public Vector<Account> getAccounts()
		{
		Vector<Account> list = new Vector<Account>();

		// sync with datafile for changes before retrieving accounts
		if(syncData())
			{
			boolean trialAcctExists = false;

			// Uses getDataTree rather than putDataTree; if the accounts subtree is missing, the
			// NullPointerException is not caught and propagates.
			for(Object obj : datatree.getDataTree(ACCOUNTS))
				{
				try
					{
					Account a = new Account((DataTree)obj);
					// Note: There should be only one trial account
					if(License.getInstance().getProductLevel() != ProductLevel.TRIAL &&
					   a.getEmail().equalsIgnoreCase(Account.TRIALEMAILADDRESS))
						{
						trialAcctExists = true;
						}
					else
						{
						list.add(a);
						}
					}
				catch(Exception ignored)
					{
					}
				}

			// If the product level is trial, we need to create a "trial account" to support the trial user...
			if(License.getInstance().getProductLevel() == ProductLevel.TRIAL)
				{
				// In a trial licence the trial account is created on demand, so the returned list
				// always includes it.
				if(getAccountByEmail(Account.TRIALEMAILADDRESS) == null)
					{
					DataTree subtree = datatree.putDataTree(ACCOUNTS).putDataTree(Account.TRIALTRADESECRET);
					synchronized(subtree)
						{
						subtree.put(Account.NAME, "Trial User");
						subtree.put(Account.EMAIL, Account.TRIALEMAILADDRESS);
						subtree.put(Account.TRADESECRET, Account.TRIALTRADESECRET);
						}
					list.add(getAccountByEmail(Account.TRIALEMAILADDRESS));
					}
				}
			else if(trialAcctExists)
				{
				// Current product level is not Trial but a Trial Account exists...
				// Calaim that the account is now obsolete and remove it.
				Account a = getAccountByEmail(Account.TRIALEMAILADDRESS);
				// Removes the trial account without checking isLocked, so the change is written
				// only by the next flush.
				if(a != null)
					{
					datatree.getDataTree(ACCOUNTS).removePermanently(a.getTradeSecret());
					}
				}
			}

		return list;
		}

	/**
	 * Like addAccount, the caller must already hold the lock, and the task releases it. The local
	 * entry is removed only after the server deregisters the account.
	 */
	public void removeAccount(final Account account)
		{
		FastDrawGUI.currentBackgrounder().submit(new Runnable()
		{
		public void run()
			{
			try
				{
				//only permanently remove from local data tree if de-register was successful
				try
					{
					FastTradeClientFactory.getFastTradeClient().deRegister(account.getEmail(),
																		   account.getTradeSecret());
					}
				catch(final FastTradeException fte)
					{
					fte.printStackTrace();
					SwingUtilities.invokeLater(new Runnable()
					{
					public void run()
						{
						new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(),
											   "Validate Email",
											   "<html>Account De-registration failed: " + fte.getMessage() +
											   "<br><br>Please ensure you are connected to the Internet, then try again." +
											   "<br>Please contact Customer Support if you need further assistance.");
						}
					});

					return;
					}

				datatree.getDataTree(ACCOUNTS).removePermanently(account.getTradeSecret());
				InboxMenuModel.checkAccounts(true, FastDrawGUI.currentMenubar().fasttradeMenu, false);
				}
			finally
				{
				//always unlock it!
				FastTradeManager.this.unlock();
				}
			}
		}, "FastTrade", "De-registering account");
		}

	/**
	 * Get all list names stored in FastTrade data file.
	 *
	 * @param addDefaultFirst if true, first element added to the list will be ""
	 * @return Vector list of list names.
	 */
	public Vector<String> getListNames(boolean addDefaultFirst)
		{
		Vector<String> list = new Vector<String>();

		if(addDefaultFirst)
			{
			// An empty string stands for the default entry and always comes first.
			list.add("");
			}

		if(syncData())
			{
			for(Object obj : datatree.putDataTree(LISTS))
				{
				if(obj instanceof Item)
					{
					list.add(((Item)obj).getName());
					}
				}
			}
		return list;
		}

	/**
	 * Get an array of email addresses for a given list
	 *
	 * @param name list name to retrieve
	 * @return The list of email addresses
	 */
	public String[] getList(String name)
		{
		// Unlike the other readers, this does not call syncData first.
		return datatree.putDataTree(LISTS).getStringArray(name);
		}

	/**
	 * Sets the list. Must have lock before calling and call unlock after this call returns to apply
	 * the changes to the data file.
	 *
	 * @param name   list name to create or modify
	 * @param values the list of emails to associate with this list
	 */
	public void setList(String name, String[] values)
		{
		if(!isLocked())
			{
			throw new IllegalStateException("Data modification without lock");
			}
		datatree.putDataTree(LISTS).put(name, values);
		}

	/**
	 * Send a trade
	 *
	 * @param message Trade message to send
	 * @param account Account to use
	 * @param to      List of email addresses to send trade to
	 */
	public void sendTrade(final Message message, final Account account, final List<String> to)
		{
		if(!isLocked())
			{
			throw new IllegalStateException("Data modification without lock");
			}

		// Status, account and sender are set before the message is stored, so the Sent folder
		// shows it as SENDING right away.
		message.setStatus(Message.Status.SENDING);
		message.setAccount(account);
		message.setFrom(account.getName());
		message.setTo(to.toArray(new String[to.size()]));

		// We need to add the message initially so it shows up in the Sent folder
		// with a SENDING status.

		DataTree mailbox = account.datatree.putDataTree(MESSAGES);
		// Stores the message's own tree, so the later status change to SENT applies to the mailbox
		// copy as well.
		mailbox.putDataTree(message.datatree);

		// Send the message in background
		FastDrawGUI.currentBackgrounder().submit(new Runnable()
		{
		public void run()
			{
			try
				{
				FastTradeClientFactory.getFastTradeClient().sendTrade(message.getAccount().getEmail(),
																	  message.getAccount().getName(),
																	  message.getAccount().getTradeSecret(),
																	  to, message.getSubject(), message.getMessage(),
																	  message.getSport(), message.getFdb());

				// On failure the status stays SENDING, since neither catch block changes it.
				message.setStatus(Message.Status.SENT);
				}
			catch(InvalidAccountException e1)
				{
				SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(),
										   "FastTrade",
										   "<html><b>FastTrade Not Sent!</b><br><br>You have not yet validated your email address." +
										   "<br>Please check your email and click on the link to validate your account." +
										   "<br>You cannot send or receive FastTrades until this action is completed.");
					}
				});
				}
			catch(final FastTradeException e)
				{
				SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					new ErrorMessageWindow(FastDrawGUI.getUI().getFrame(),
										   "FastTrade",
										   "<html>Unable to Send Trade '" + message.getSubject() + "': " + e.getMessage() +
										   "<br><br>Please ensure you are connected to the Internet, then try again." +
										   "<br>Please contact Customer Support if you need further assistance.");
					}
				});
				}
			finally
				{
				// Unlock when job finishes.
				FastTradeManager.this.unlock();
				}
			}
		}, "FastTrade", "Sending Trade " + message.getSubject());
		}

	/**
	 * Check to see if ok to send trades.  Without the MassTrader feature
	 * we limit the number of trades during a day or month.
	 *
	 * @return true if ok to send, otherwise false
	 */
	public boolean isOkToSend()
		{
		// Any MassTrader feature present removes the limit entirely.
		if(License.getInstance().getFeature("MassTrader") != null)
			{
			return true;
			}

		if(!syncData())
			{
			return false;
			}

		int numDay = 0;
		int numMonth = 0;
		long currT = System.currentTimeMillis();
		// One day in milliseconds is 86,400,000, which fits in int; a month is treated as 30 days,
		// about 2.59e9 ms, computed in long.
		long oneDay = (1000 * 60 * 60 * 24);
		long oneMonth = oneDay * 30;

		for(Account a : getAccounts())
			{
			for(Message m : a.getMessages())
				{
				// Counts every status whose ordinal is at or after DRAFT, so this depends on the
				// order of the enum constants.
				if(m.getStatus().ordinal() >= Message.Status.DRAFT.ordinal())
					{
					if((currT - m.getDate().getTime()) < oneDay)
						{
						numDay++;
						}
					if((currT - m.getDate().getTime()) < oneMonth)
						{
						numMonth++;
						}
					}
				}
			}

		//limit is 10 per day and 100 per month
		return (numDay < 10 && numMonth < 100);
		}
	}
