package com.wellarel.commons.trade;

import com.wellarel.commons.dictionary.Sport;

import java.util.List;
import java.util.Map;

/**
 * Implementations report transport and server failures as FastTradeException with a readable
 * message, and an unknown account as InvalidAccountException.
 */
public interface IFastTradeClient {

    /**
     * <p>
     * Establishes a FastTrade account for the given e-mail, real name and
     * sport.
     * </p>
     * 
     * @param email associated e-mail address
     * @param realName associated name
     * @param sport code for the sport
     * @return the registration secret.
     * @throws FastTradeException
     */
    public abstract String register(final String email, final String realName,
            Sport sport) throws FastTradeException;

    /**
     * <p>
     * De-Registers the FastTrade e-mail address with the given FastTrade secret
     * from the server.
     * </p>
     * 
     * @param email the FastTrade e-mail address
     * @param tradeSecret associated FastTrade secret
     */
    public abstract void deRegister(final String email,
            final String tradeSecret) throws FastTradeException;

    /**
     * <p>
     * Will get a FastTrade from the server, decompress it and return an array
     * of the actual bytes that the FastTrade contains within.
     * </p>
     * 
     * @param recipientEmail The email address of the intended recipient
     * @param recipientSecret The secret code associated with the recipient
     * @param messageId the message ID associated with a message intended for the account
     * 
     * @return an array of bytes representing the FastTrade
     */
    public abstract byte[] getTrade(final String recipientEmail,
            final String recipientSecret, long messageId)
            throws FastTradeException;

    /**
     * <p>
     * Sends an e-mail and a FastTrade to the given recipients.
     * </p>
     *  
     * @param from sender of trade
     * @param fromName sender's real name
     * @param secret sender's secret
     * @param recipientColl a collection of email addresses for recipients
     * @param subject subject
     * @param message message
     * @param sport code for the sport
     * @param deflatedFile the deflated file contents
     * @return the ID assigned to the new message
     * @throws FastTradeException problem sending FastTrade
     * @throws InvalidAccountException if the sender's account is no longer registered.
     */
    public abstract long sendTrade(final String from, final String fromName,
            final String secret, final List<String> recipientColl,
            final String subject, final String message, final Sport sport,
            final byte[] deflatedFile) throws FastTradeException,
            InvalidAccountException;

    /**
     * <p>Retrieves message status' from the accounts of the given users.</p>
     * @param contactInfo users whose inboxes are checked
     * @return a map linking each user to the number of messages in their inbox.
     */
    public abstract Map<IFastTradeUser, Integer> getInboxStatus(final List<IFastTradeUser> contactInfo) 
        throws FastTradeException;

    /**
     * <p>Get the contents of an inbox via the internet.</p>
     * 
     * @param contact Info for the user whose inbox we're going to collect
     * @return a list of inbox data objects
     * @throws FastTradeException 
     */
    public abstract List<IFastTradeInboxEntry> getInboxContents(final IFastTradeUser contact) 
        throws FastTradeException, InvalidAccountException;
    
}
