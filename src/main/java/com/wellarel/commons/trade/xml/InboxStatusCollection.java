package com.wellarel.commons.trade.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The server's reply to tradeGetInboxStatus.jsp: one inboxStatus per account asked about, in the
 * order asked.
 * <pre>
 * &lt;inboxStatusCollection&gt;
 *   &lt;inboxStatus email="coach@example.com" messageCount="3"/&gt;
 *   &lt;inboxStatus email="assistant@example.com" messageCount="0"/&gt;
 * &lt;/inboxStatusCollection&gt;
 * </pre>
 * With no accounts the list is empty.
 */
@Root(name="inboxStatusCollection",strict=false)
public class InboxStatusCollection {

	/**
	 * Inline: the statuses are direct children of the root, with no wrapping element.
	 * required=false lets a reply without any statuses read.
	 */
	@ElementList(name="inboxStatus",entry="inboxStatus",inline=true,required=false)
	private List<InboxStatus> inboxStatus;

	/**
	 * Used by simple-xml for a reply without statuses, where no constructor parameter can be
	 * matched.
	 */
	private InboxStatusCollection() {
		// An empty list, so a reply without statuses still gives a list and never null.
		inboxStatus = new ArrayList<InboxStatus>();
	}

	public InboxStatusCollection(@ElementList(name="inboxStatus",entry="inboxStatus",inline=true,required=false) List<InboxStatus> inboxStatus) {
		// The list passed in is kept as it is, including null.
		this.inboxStatus = inboxStatus;
	}

	/** The statuses; empty when the reply held none. */
	public List<InboxStatus> getInboxStatus() {
		return inboxStatus;
	}
}
