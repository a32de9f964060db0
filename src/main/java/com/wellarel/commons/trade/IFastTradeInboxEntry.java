package com.wellarel.commons.trade;

import com.wellarel.commons.dictionary.Sport;

import java.util.Date;

/**
 * One message in a FastTrade inbox as the server lists it; the trade itself is fetched separately
 * by its recipient id.
 */
public interface IFastTradeInboxEntry {
    /** The id of this delivery to this recipient, used to fetch the trade. */
    public Long getRecipientId();

    /**
     * Never null in TradeInboxEntry; a missing subject reads as an empty string.
     */
    public String getSubject();

    public String getMessage();

    public Date getMessageDate();

    public String getAuthorName();

    /**
     * The sport the trade belongs to, read from the entry's sport attribute.
     */
    public Sport getSport();

    /** Size in bytes of the trade file. */
    public Long getFileSize();
}
