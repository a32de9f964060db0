/*
 * Parses a trade inbox XML reply into TradeInbox with the Simple XML Persister and checks each
 * field of its entries. Attributes become ids, the date, the sport and the file size, and escaped
 * entities in the subject and message are decoded.
 */
package com.wellarel.commons.trade.xml;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import com.wellarel.commons.dictionary.Sport;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.testng.annotations.Test;

/** A trade inbox reply of the server, read as FastTradeClient.getInboxContents reads it. */
public class TradeInboxTest {

	@Test
	public void replyIsParsedIntoEntries() throws Exception {
		// The second entry has an empty subject element and no message element at all.
		String reply = "<tradeInbox>\n"
				+ "  <entry recipientId=\"12\" date=\"2024-05-01 10:00:00.0 UTC\" author=\"Pat Coach\" sport=\"BASKETBALL\" fileSize=\"2048\">\n"
				+ "    <subject>Zone &amp; press</subject>\n"
				+ "    <message>&lt;b&gt;Three plays&lt;/b&gt;</message>\n"
				+ "  </entry>\n"
				+ "  <entry recipientId=\"13\" date=\"2024-05-02 10:00:00.0 UTC\" author=\"Lee\" sport=\"FOOTBALL\" fileSize=\"10\">\n"
				+ "    <subject/>\n"
				+ "  </entry>\n"
				+ "</tradeInbox>";

		List<TradeInboxEntry> entries = new Persister().read(TradeInbox.class, reply).getInboxEntries();

		assertEquals(entries.size(), 2);
		TradeInboxEntry first = entries.get(0);
		assertEquals(first.getRecipientId(), Long.valueOf(12));
		// The expected Date is the attribute's time in the UTC zone that the string names, as
		// milliseconds since the epoch.
		assertEquals(first.getMessageDate(), new Date(1714557600000L));
		assertEquals(first.getAuthorName(), "Pat Coach");
		assertEquals(first.getSport(), Sport.BASKETBALL);
		assertEquals(first.getFileSize(), Long.valueOf(2048));
		assertEquals(first.getSubject(), "Zone & press");
		// The message was escaped in the XML, so it arrives as literal markup.
		assertEquals(first.getMessage(), "<b>Three plays</b>");
		// an empty or missing subject and message read as empty text
		assertEquals(entries.get(1).getSubject(), "");
		assertEquals(entries.get(1).getMessage(), "");
	}

	@Test
	public void emptyInboxHasNoEntryList() throws Exception {
		// With no entry children the list stays null rather than empty, so callers must check for
		// null.
		assertNull(new Persister().read(TradeInbox.class, "<tradeInbox/>").getInboxEntries());
	}
}
