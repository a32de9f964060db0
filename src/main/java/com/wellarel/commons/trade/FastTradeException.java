package com.wellarel.commons.trade;

/**
 * <p>Signifies that there was a problem with a sending or manipulation of a
 * FastTrade message.</p>
 */
public class FastTradeException extends Exception {
    public FastTradeException() {
    }

    /**
     * The message is shown to users, as the client's error texts show.
     */
    public FastTradeException(String s) {
        super(s);
    }

}
