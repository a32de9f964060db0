package com.wellarel.commons.trade;

/**
 * <p>Signifies that a FastTrade account is not recognized by the server.</p> 
 */
public class InvalidAccountException extends Exception {
    public InvalidAccountException() {
        super();
    }

    /**
     * The message carries only the unrecognized email address.
     */
    public InvalidAccountException(String emailAddr) {
        super(emailAddr);
    }
}
