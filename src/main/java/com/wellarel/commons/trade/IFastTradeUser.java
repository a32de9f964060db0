package com.wellarel.commons.trade;

/**
 * A FastTrade account as the client sends it to the server: its address, the secret the server
 * gave it at registration, and the id of the newest message it already holds.
 */
public interface IFastTradeUser {
    public String getEmail();

    /**
     * Goes to the server together with the email; the server issued it at registration.
     */
    public String getTradeSecret();

    /** Id of the newest inbox message already fetched; the server sends only newer ones. */
    public long getMaxId();
}
