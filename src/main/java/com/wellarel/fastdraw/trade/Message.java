/*
 * Holds a trade message as keyed values in a DataTree, with typed getters and setters over the
 * string key constants below. Status and sport are stored as enum ordinals and decoded through
 * StateList and Sport.getByIndex. A project travels inside the message as bytes under FDB, written
 * by setProject and rebuilt by getProject. A message built from an account lives under that
 * account's messages node; drafts built from plays or a playbook use a detached tree and have no
 * account.
 */
package com.wellarel.fastdraw.trade;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.util.EnumList;
import com.wellarel.commons.util.Resources;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.Playbook;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.Icon;

public class Message
{
	/** Message status */
	public enum Status
	{
		/** Incoming message (already opened) */
		READ(Resources.createImageIcon("icons/mail-read.png"), "Read"),
		/** Incoming message (unread) */
		UNREAD(Resources.createImageIcon("icons/mail-unread.png"), "Unread"),
		/** Incoming message (already added to project) */
		ADDED(Resources.createImageIcon("icons/mail-added.png"), "Added"),
		/** Draft message (being prepared for sending) */
		DRAFT(Resources.createImageIcon("icons/mail-draft.png"), "Draft"),
		/** Outgoing message (sending in progress) */
		SENDING(Resources.createImageIcon("icons/mail-sending.png"), "Sending"),
		/** Outgoing message (sent) */
		SENT(Resources.createImageIcon("icons/mail-sent.png"), "Sent");

		/** Incoming messages are in READ, UNREAD, and ADDED states */
		public static final Set<Status> RECEIVED_SET = new HashSet<Status>(Arrays.asList(UNREAD, READ, ADDED));
		/** Outgoing messages are in SENDING and SENT states */
		public static final Set<Status> SENT_SET = new HashSet<Status>(Arrays.asList(SENDING, SENT));

		Icon icon;
		String text;

		Status(Icon icon, String text)
		{
			this.icon = icon;
			this.text = text;
		}

		public Icon getIcon()
		{
			return icon;
		}

		public String getText()
		{
			return text;
		}
	}

	/**
	 * Maps stored ordinals back to Status values; because setStatus writes ordinal(), reordering
	 * the constants would change what stored messages mean.
	 */
	public static final EnumList<Status> StateList = new EnumList<Status>(Status.class);

	public static final String RECIPIENTID = "recipientid";
	public static final String DESCRIPTION = "description";
	/** Message state */
	public static final String MESSAGESTATUS = "status";
	public static final String SUBJECT = "subject";
	/** Date received (or time sent) */
	public static final String DATE = "date";
	/** Senders email address */
	public static final String FROM = "from";
	/** List of destinations */
	public static final String TO = "to";
	public static final String SPORT = "sport";
	public static final String MESSAGE = "message";
	public static final String FILESIZE = "filesize";
	/** Serialized version of the Project */
	public static final String FDB = "fdb";
	/** Message is to be hidden */
	public static final String HIDDEN = "hidden";

	Account account;
	/**
	 * Holds every persisted property; equals and hashCode depend on it alone, while selected is
	 * kept only in memory.
	 */
	DataTree datatree;
	/** True if the message has been selected for an operation */
	boolean selected = false;

	/** Constructor used to create a new Message (or draft) */
	public Message(Account account)
	{
		this.account = account;
		// Adds a child named by a random UUID under the account's "messages" node, so the message
		// is stored with the account as soon as it is built.
		datatree = account.datatree.putDataTree("messages").putDataTree(UUID.randomUUID().toString());
	}

	public Message(Account account, DataTree datatree)
	{
		this.account = account;
		this.datatree = datatree;
	}

	/** Constructor wrapping the given plays into a playbook draft */
	public Message(List<Play> plays)
	{
		// plays must not be empty because the title uses the first play's name; three plays
		// starting with "Sweep" give the title "FastTrade Sweep (3 plays)".
		this(Playbook.wrap(Project.getCurrent(), plays, "FastTrade " + plays.get(0).getName() + " (" + plays.size() + " play" + (plays.size() == 1 ? "" : "s") + ")"));
		// Replaces the description set by the playbook constructor with just the count, e.g. "3
		// plays".
		setDescription(plays.size() + " play" + (plays.size() == 1 ? "" : "s"));
	}

	/** Constructor used for Drafts */
	public Message(Playbook playbook)
	{
		this.account = null;
		// A detached tree named by a fresh UUID, not attached to any account.
		datatree = new DataTree();
		datatree.setName(UUID.randomUUID().toString());
		Project destProject = Project.createEmptyProjectForSport(Project.getCurrent().getSport());
		// Copies the playbook into a new empty project of the current sport, so the message
		// carries only this playbook.
		Playbook destPlaybook = Playbook.copy(playbook, Project.getCurrent(), destProject, false);
		destProject.addPlaybook(destPlaybook);
		int playCount = destPlaybook.playCount();
		setStatus(Status.DRAFT);
		setSport(Project.getCurrent().getSport());
		setSubject(playbook.getTitle());
		setDescription(playbook.getTitle() + " (" + playCount + " play" + (playCount == 1 ? "" : "s") + ")");
		setProject(destProject);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isHidden()
	{
		return datatree.getBoolean(HIDDEN, false);
	}

	public void setHidden(boolean hidden)
	{
		datatree.put(HIDDEN, hidden);
	}

	public Status getStatus()
	{
		// Decodes the ordinal written by setStatus.
		return StateList.get(datatree.getInteger(MESSAGESTATUS));
	}

	public void setStatus(Status status)
	{
		datatree.put(MESSAGESTATUS, status.ordinal());
	}

	public Account getAccount()
	{
		return account;
	}

	public void setAccount(Account account)
	{
		this.account = account;
	}

	public Long getRecipientId()
	{
		return datatree.getLong(RECIPIENTID);
	}

	public void setRecipientId(Long recipientId)
	{
		datatree.put(RECIPIENTID, recipientId);
	}

	public Long getFileSize()
	{
		return datatree.getLong(FILESIZE);
	}

	public void setFileSize(Long fileSize)
	{
		datatree.put(FILESIZE, fileSize);
	}

	public String getDescription()
	{
		return datatree.getString(DESCRIPTION);
	}

	public void setDescription(String description)
	{
		datatree.put(DESCRIPTION, description);
	}

	public String getSubject()
	{
		return datatree.getString(SUBJECT);
	}

	public void setSubject(String subject)
	{
		datatree.put(SUBJECT, subject);
	}

	public Date getDate()
	{
		return datatree.getDate(DATE);
	}

	public void setDate(Date date)
	{
		datatree.put(DATE, date);
	}

	public String getFrom()
	{
		return datatree.getString(FROM);
	}

	public void setFrom(String from)
	{
		datatree.put(FROM, from);
	}

	public String[] getTo()
	{
		return datatree.getStringArray(TO);
	}

	public void setTo(String[] to)
	{
		datatree.put(TO, to);
	}

	public Sport getSport()
	{
		// Decodes the ordinal written by setSport.
		return Sport.getByIndex(datatree.getInteger(SPORT));
	}

	public void setSport(Sport sport)
	{
		datatree.put(SPORT, sport.ordinal());
	}

	public String getMessage()
	{
		return datatree.getString(MESSAGE);
	}

	public void setMessage(String message)
	{
		datatree.put(MESSAGE, message);
	}

	public byte[] getFdb()
	{
		return datatree.getByteArray(FDB);
	}

	public void setFdb(byte[] fdb)
	{
		datatree.put(FDB, fdb);
	}

	public Project getProject() throws Exception
	{
		// Rebuilds the project from the FDB bytes, then loads its playbooks; failures from load
		// propagate to the caller.
		Project project = Project.load(getFdb());
		project.loadPlaybooks(false);
		return project;
	}

	public void setProject(Project project)
	{
		// Serialises the whole project in memory; if write throws an IOException, the previous FDB
		// value stays as it was.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			project.write(dos);
			datatree.put(FDB, baos.toByteArray());
		}
		catch (IOException ignored)
		{
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Message message = (Message) o;
		// Equal when both datatrees are null or are equal to each other; account and selected are
		// not compared.
		return !(datatree != null ? !datatree.equals(message.datatree) : message.datatree != null);
	}

	@Override
	public int hashCode()
	{
		return datatree != null ? datatree.hashCode() : 0;
	}
}
