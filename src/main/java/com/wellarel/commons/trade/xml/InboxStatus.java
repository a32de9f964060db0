package com.wellarel.commons.trade.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The number of messages in one account's inbox on the server:
 * <code>&lt;inboxStatus email="coach@example.com" messageCount="3"/&gt;</code>.
 */
@Root(name="inboxStatus",strict=false)
public class InboxStatus {

	@Attribute(name="email")
	private String email;

	/**
	 * Both attributes are required; a missing or non-numeric value fails the read.
	 */
	@Attribute(name="messageCount")
	private int messageCount;

	/**
	 * The parameter annotations must match the field annotations, so simple-xml can build the
	 * object through this constructor.
	 */
	public InboxStatus(@Attribute(name="email") String email, @Attribute(name="messageCount") int messageCount) {
		this.email = email;
		this.messageCount = messageCount;
	}

	public String getEmail() {
		return email;
	}

	public int getMessageCount() {
		return messageCount;
	}
}
