package com.wellarel.commons.trade.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The server's reply to tradeGetInboxEntries.jsp: the account's inbox messages newer than the
 * index asked for, each an entry (see TradeInboxEntry).
 * <pre>
 * &lt;tradeInbox&gt;
 *   &lt;entry recipientId="12" date="2024-05-01 10:00:00.0 UTC" author="Pat Coach" sport="BASKETBALL" fileSize="2048"&gt;
 *     &lt;subject&gt;Zone press&lt;/subject&gt;
 *     &lt;message&gt;Three plays for Friday.&lt;/message&gt;
 *   &lt;/entry&gt;
 * &lt;/tradeInbox&gt;
 * </pre>
 * An empty inbox is <code>&lt;tradeInbox/&gt;</code>.
 */
@Root(name="tradeInbox",strict=false)
public class TradeInbox {

	/**
	 * Inline: each entry is a direct child of tradeInbox. required=false lets an empty inbox read.
	 */
	@ElementList(name="entry",entry="entry",inline=true,required=false)
	private List<TradeInboxEntry> inboxEntries;

	/** Used by simple-xml for an empty inbox, where no constructor parameter can be matched. */
	private TradeInbox() {
	}

	public TradeInbox(@ElementList(name="entry",entry="entry",inline=true,required=false) List<TradeInboxEntry> inboxEntries) {
		this.inboxEntries = inboxEntries;
	}

	/** The entries, or null for an empty inbox. */
	public List<TradeInboxEntry> getInboxEntries() {
		return inboxEntries;
	}
}
