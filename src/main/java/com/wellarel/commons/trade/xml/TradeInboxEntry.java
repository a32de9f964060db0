package com.wellarel.commons.trade.xml;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.trade.IFastTradeInboxEntry;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One message of a TradeInbox. Attributes: recipientId (long), date (simple-xml's date form,
 * "yyyy-MM-dd HH:mm:ss.S z"), author, sport (a Sport constant name, e.g. BASKETBALL) and fileSize
 * (bytes); elements: subject and message (text, which may hold HTML, escaped as XML text). An
 * empty subject or message reads as "".
 */
@Root(name="entry",strict=false)
public class TradeInboxEntry implements IFastTradeInboxEntry {

	/**
	 * All five attributes are required; a reply missing any of them fails to read.
	 */
	@Attribute(name="recipientId")
	private Long recipientId;

	@Attribute(name="date")
	private Date messageDate;

	@Attribute(name="author")
	private String authorName;

	/**
	 * Read by constant name, so the value must match a Sport constant exactly.
	 */
	@Attribute(name="sport")
	private Sport sport;

	@Attribute(name="fileSize")
	private Long fileSize;

	@Element(name="subject",required=false)
	private String subject;

	@Element(name="message",required=false)
	private String message;

	/**
	 * The parameter annotations must match the field annotations so simple-xml can match
	 * parameters to fields.
	 */
	public TradeInboxEntry(@Attribute(name="recipientId") Long recipientId, @Attribute(name="date") Date messageDate,
			@Attribute(name="author") String authorName, @Attribute(name="sport") Sport sport,
			@Attribute(name="fileSize") Long fileSize, @Element(name="subject",required=false) String subject,
			@Element(name="message",required=false) String message) {
		this.recipientId = recipientId;
		this.messageDate = messageDate;
		this.authorName = authorName;
		this.sport = sport;
		this.fileSize = fileSize;
		// Null becomes "", so getSubject and getMessage never return null.
		this.subject = subject == null ? "" : subject;
		this.message = message == null ? "" : message;
	}

	public Long getRecipientId() {
		return recipientId;
	}

	public Date getMessageDate() {
		return messageDate;
	}

	public String getAuthorName() {
		return authorName;
	}

	public Sport getSport() {
		return sport;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}
}
