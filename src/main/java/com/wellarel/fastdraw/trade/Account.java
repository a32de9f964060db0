package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.trade.IFastTradeUser;

import java.util.Vector;

/**
 * Account wrapper to datatree
 *
 */
public class Account implements IFastTradeUser
	{
	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String LASTID = "lastid";
	public static final String TRADESECRET = "tradesecret";
	public static final String TRIALTRADESECRET = "TRIAL_TRADE_SECRET_PLACEHOLDER";
	public static final String TRIALEMAILADDRESS = "trial.user@trial.example";

	/** Account information */
	DataTree datatree;

	/**
	 * Rejects trees missing name, email or trade secret, so the getters for these return non-null
	 * until a setter stores null.
	 */
	public Account(DataTree datatree)
		{
		if(datatree.getString(NAME) == null ||
		   datatree.getString(EMAIL) == null ||
		   datatree.getString(TRADESECRET) == null)
			{
			throw new IllegalArgumentException("datatree is not a valid account");
			}

		this.datatree = datatree;
		}

	public String getEmail()
		{
		return datatree.getString(EMAIL);
		}

	public void setEmail(String email)
		{
		datatree.put(EMAIL, email);
		}

	public String getName()
		{
		return datatree.getString(NAME);
		}

	public void setName(String name)
		{
		datatree.put(NAME, name);
		}

	public Long getLastId()
		{
		// A missing lastid reads as 0.
		return datatree.getLong(LASTID, 0L);
		}

	public void setLastId(Long lastId)
		{
		datatree.put(LASTID, lastId);
		}

	public String getTradeSecret()
		{
		return datatree.getString(TRADESECRET);
		}

	/**
	 * Auto-unboxes getLastId; it cannot be null here because of the 0 default.
	 */
	public long getMaxId()
		{
		return getLastId();
		}

	/**
	 * Get the list of messages as a collection of messages
	 *
	 * @return Vector of messages
	 */
	public Vector<Message> getMessages()
		{
		Vector<Message> list = new Vector<Message>();
		// putDataTree is used as get-or-create, so reading messages adds an empty messages subtree
		// to an account that had none.
		DataTree items = datatree.putDataTree(FastTradeManager.MESSAGES);

		for(Object obj : items)
			{
			try
				{
				// Entries that Message rejects, or that are not DataTrees (ClassCastException),
				// are silently left out.
				list.add(new Message(this, (DataTree)obj));
				}
			catch(Exception e)
				{
				// skip entries that are not valid messages
				}
			}
		return list;
		}

	/**
	 * Get number of messages in an account
	 *
	 * @param includeHidden if true, include hidden messages in the count.
	 * @return Count of messages
	 */
	public int getMessageCount(boolean includeHidden)
		{
		int numMsgs = 0;

		DataTree items = datatree.putDataTree(FastTradeManager.MESSAGES);

		for(Object obj : items)
			{
			if(obj instanceof DataTree)
				{
				// Messages without a hidden flag count as visible.
				if(includeHidden ||
				   !((DataTree)obj).getBoolean("hidden", false))
					{
					++numMsgs;
					}
				}
			}
		return numMsgs;
		}

	/**
	 * Get number of messages in an account
	 *
	 * @param status        only messages with this status are counted.
	 * @param includeHidden if true, include hidden messages in the count.
	 * @return Count of messages
	 */
	public int getMessageCount(Message.Status status, boolean includeHidden)
		{
		int numMsgs = 0;

		DataTree items = datatree.putDataTree(FastTradeManager.MESSAGES);

		for(Object obj : items)
			{
			if(obj instanceof DataTree)
				{
				// If we are displaying the hidden messages check if this 
				// is hidden also.  If not hidden count them anyway.
				boolean isHidden = ((DataTree)obj).getBoolean("hidden", false);
				boolean hiddenOk = includeHidden || !isHidden;

				if(hiddenOk)
					{
					// Status is stored as the enum ordinal, so reordering Message.Status would
					// change what stored values mean. A missing status reads as -1 and matches
					// nothing.
					int tradeStatus = ((DataTree)obj).getInteger("status", -1);
					if(tradeStatus == status.ordinal())
						{
						++numMsgs;
						}
					}
				}
			}
		return numMsgs;
		}

	/**
	 * Finds a message given it's recipient id.
	 *
	 * @param rid recipient id
	 * @return Returns the message if found, null otherwise.
	 */
	public Message findMessage(long rid)
		{
		Message msg = null;
		DataTree items = datatree.putDataTree(FastTradeManager.MESSAGES);

		for(Object obj : items)
			{
			if(obj instanceof DataTree)
				{
				// A missing recipientid reads as 0, so findMessage(0) can match a message that has
				// no id.
				long recipientId = ((DataTree)obj).getLong("recipientid", 0L);

				if(recipientId == rid)
					{
					msg = new Message(this, (DataTree)obj);
					break;
					}
				}
			}

		return msg;
		}

	/**
	 * Equality and hash are delegated to the underlying tree, so two wrappers of equal trees are
	 * equal.
	 */
	@Override
	public boolean equals(Object o)
		{
		if(this == o)
			{
			return true;
			}
		else if(o == null || getClass() != o.getClass())
			{
			return false;
			}

		Account account = (Account)o;
		if(!datatree.equals(account.datatree))
			{
			return false;
			}

		return true;
		}

	@Override
	public int hashCode()
		{
		return datatree.hashCode();
		}

	@Override
	public String toString()
		{
		return getName() + " <" + getEmail() + ">";
		}
	}
