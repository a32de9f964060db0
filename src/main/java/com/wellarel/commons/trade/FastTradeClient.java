/*
 * Talks to a FastTrade server over HTTP, building each request URL by putting the page name
 * directly after LicenseManager's server name and adding URL-encoded parameters. Registration,
 * deregistration and the inbox calls read a short text reply through HTTPUtils.fetchContent and
 * treat the literal "ERROR" (and, for some calls, "INVALID") as failure; inbox replies are XML
 * read with a Simple XML Persister. getTrade downloads a binary trade framed by two little-endian
 * sizes and inflates it, while sendTrade POSTs already-deflated bytes and reads back the new
 * message id. The class has no fields, so each call stands on its own.
 */
package com.wellarel.commons.trade;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.trade.xml.InboxStatus;
import com.wellarel.commons.trade.xml.InboxStatusCollection;
import com.wellarel.commons.trade.xml.TradeInbox;
import com.wellarel.commons.trade.xml.TradeInboxEntry;
import com.wellarel.commons.util.HTTPUtils;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.simpleframework.xml.core.Persister;

/**
 * <p>FastTrade client implementation.</p>
 */
public class FastTradeClient implements IFastTradeClient {
    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#register(java.lang.String, java.lang.String, com.wellarel.commons.dictionary.Sport)
     */
    public String register(String email, String realName, Sport sport)
            throws FastTradeException {
        InputStream serverStream = null;
        String tradeSecret;

        try {
            // The reply is trimmed, so a trailing newline from the server neither breaks the
            // "ERROR" comparison nor ends up inside the returned secret.
            tradeSecret = HTTPUtils.fetchContent(
                    String.format("%stradeRegister.jsp?email=%s&secret=%s&sport=%s",
                            LicenseManager.getInstance().getServerName(),
                            HTTPUtils.urlEncode(email),
                            HTTPUtils.urlEncode(realName),
                            HTTPUtils.urlEncode(sport.getDescription())))
                            .trim();
        } catch (IOException e) {
            // IOException is caught before the general Exception so that connection failures get
            // their own message; both are reported before being rethrown.
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Could not connect to server.");
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException(
                    "An unknown error occurred sending FastTrade");
        }

        // Any trimmed reply other than exactly "ERROR" is returned as the secret, including an
        // empty string.
        if (tradeSecret.equals("ERROR"))
            throw new FastTradeException("Registration failed");

        return tradeSecret;
    }

    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#deRegister(java.lang.String, java.lang.String)
     */
    public void deRegister(String email, String tradeSecret)
            throws FastTradeException {
        InputStream serverStream = null;
        String responseString;

        try {
            responseString = HTTPUtils.fetchContent(
                    String.format(
                            "%stradeDeRegister.jsp?email=%s&secret=%s",
                            LicenseManager.getInstance().getServerName(),
                            HTTPUtils.urlEncode(email),
                            HTTPUtils.urlEncode(tradeSecret))).trim();
        } catch (IOException ioe) {
            // Here a connection failure is only printed to standard error, not passed to
            // UnhandledExceptionHandler.
            ioe.printStackTrace();
            throw new FastTradeException("Could not connect to server");
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("An unknown error occurred");
        }

        // Success is silent: any reply other than "ERROR" returns normally.
        if (responseString.equals("ERROR"))
            throw new FastTradeException("De-Registration failed");
    }

    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#getTrade(java.lang.String, java.lang.String, long)
     */
    public byte[] getTrade(String email, String secret, long id)
            throws FastTradeException {
        byte[] retVal = null;
        InputStream inputStream = null;
        InputStream returnStream = null;
        // The URL is built outside the try, so an exception thrown while building it reaches the
        // caller unwrapped instead of as a FastTradeException.
        String queryString = String.format(
                "%sgetFastTrade?email=%s&tradeSecret=%s&recipientId=%s",
                LicenseManager.getInstance().getServerName(), HTTPUtils
                        .urlEncode(email), HTTPUtils.urlEncode(secret),
                HTTPUtils.urlEncode(Long.valueOf(id)));
        URL trade;

        try {
            trade = new URL(queryString);
            inputStream = trade.openStream();

            // Header: uncompressed and compressed sizes as little-endian ints
            int uncompressedSize = 0;
            int compressedSize = 0;
            int i;

            // Byte i is shifted left by 8*i, so the first byte is the least significant: the bytes
            // 0x10 0x27 0x00 0x00 give 0x10 | 0x2700 = 10000.
            for (i = 0; i < 4; i++)
                uncompressedSize = uncompressedSize
                        | ((inputStream.read() & 0xff) << (8 * i));

            for (i = 0; i < 4; i++)
                compressedSize = compressedSize
                        | ((inputStream.read() & 0xff) << (8 * i));

            // A stream that has already ended returns -1 from read, which masks to 0xff; four of
            // those give -1, and any header whose last byte is 0x80 or higher is negative, so both
            // end up here.
            if (uncompressedSize < 0 || compressedSize < 0)
                throw new IOException("Incorrect file size.");

            // Read the compressed trade, growing the buffer only as data arrives
            ByteArrayOutputStream compressedBuffer = new ByteArrayOutputStream();
            // The same chunk buffer is used again below as the inflater's output buffer.
            byte[] chunk = new byte[8192];
            int lastBytesRead = 0;
            int totalBytesRead = 0;
            // Each read asks for at most the bytes still owed, so nothing past compressedSize is
            // consumed; the loop also stops when read returns -1 or 0 at the end of the stream.
            while (totalBytesRead < compressedSize
                    && (lastBytesRead = inputStream.read(chunk, 0, Math.min(
                            chunk.length, compressedSize - totalBytesRead))) > 0) {
                compressedBuffer.write(chunk, 0, lastBytesRead);
                totalBytesRead += lastBytesRead;
            }

            // A short download, such as 3000 bytes received when the header said 4096, is rejected
            // here before any inflating starts.
            if (totalBytesRead != compressedSize)
                throw new IOException("Incorrect file size.");
            byte[] compressedMessage = compressedBuffer.toByteArray();

            // Uncompress
            Inflater decompresser = new Inflater();
            // After the check above, compressedMessage holds exactly compressedSize bytes, so the
            // whole array is the input.
            decompresser.setInput(compressedMessage, 0, compressedSize);
            ByteArrayOutputStream inflatedBuffer = new ByteArrayOutputStream();
            int resultLength = 0;
            // Output is capped at uncompressedSize. The loop ends once that many bytes exist, when
            // the deflate stream finishes, or when inflate returns 0 because it needs more input
            // or a dictionary, which would otherwise repeat forever.
            while (resultLength < uncompressedSize && !decompresser.finished()) {
                int inflated = decompresser.inflate(chunk, 0, Math.min(
                        chunk.length, uncompressedSize - resultLength));
                if (inflated == 0)
                    break;
                inflatedBuffer.write(chunk, 0, inflated);
                resultLength += inflated;
            }
            // Frees the Inflater's native zlib memory once inflating is done.
            decompresser.end();
            retVal = inflatedBuffer.toByteArray();
            // If the header promised 5000 bytes but the stream ended after 4200, retVal is already
            // set but the exception stops it from being returned.
            if (resultLength != uncompressedSize)
                throw new IOException("Incorrect compression size.");
        } catch (DataFormatException e) {
            // Corrupt deflate data shows up as DataFormatException and gets the same message as a
            // download failure.
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Could not download FastTrade");
        } catch (IOException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Could not download FastTrade");
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("An unknown error occurred");
        }
        // Because input streams should always be closed.
        finally {
            // The stream is closed on both the success and the exception paths; an error while
            // closing is ignored so it cannot replace the FastTradeException.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
        }

        return retVal;
    }

    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#sendTrade(java.lang.String, java.lang.String, java.lang.String, java.util.List, java.lang.String, java.lang.String, com.wellarel.commons.dictionary.Sport, byte[])
     */
    public long sendTrade(String email, String name, String secret,
            List<String> recipientColl, String subject, String message,
            Sport sport, byte[] deflatedFile) throws FastTradeException,
            InvalidAccountException {
        long newMessageId = 0;
        OutputStream outputStream = null;
        HttpURLConnection sendTradeConnection = null;
        String urlQueryString = null;
        URL destinationURL = null;

        try {
            StringBuffer recipientBuffer = new StringBuffer();
            for (String recipient : recipientColl) {
                if (recipient.indexOf("<") > 0)
                    recipient = recipient.substring(recipient.indexOf("<") + 1,
                            recipient.indexOf(">"));
                recipientBuffer.append(recipient);
                recipientBuffer.append(" ");
            }

            // The size parameter carries the byte length of the deflated payload that is sent as
            // the body.
            urlQueryString = String.format(
                            "%stradeSendNewTrade.jsp?email=%s&sender=%s&secret=%s&recipients=%s&subject=%s&message=%s&sport=%s&size=%s",
                            LicenseManager.getInstance().getServerName(),
                            HTTPUtils.urlEncode(email),
                            HTTPUtils.urlEncode(name),
                            HTTPUtils.urlEncode(secret),
                            HTTPUtils.urlEncode(recipientBuffer.toString()),
                            HTTPUtils.urlEncode(subject),
                            HTTPUtils.urlEncode(message),
                            HTTPUtils.urlEncode(sport.getDescription()),
                            HTTPUtils.urlEncode(Integer.toString(deflatedFile.length)));

            destinationURL = new URL(urlQueryString);
            // setDoOutput must be set before getOutputStream is called; setRequestMethod can throw
            // ProtocolException, which is caught on its own below.
            sendTradeConnection = (HttpURLConnection) destinationURL
                    .openConnection();
            sendTradeConnection.setDoOutput(true);
            sendTradeConnection.setDoInput(true);
            sendTradeConnection.setAllowUserInteraction(false);
            sendTradeConnection.setUseCaches(false);
            sendTradeConnection.setRequestMethod("POST");
            sendTradeConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");

            // The body is the raw deflated bytes, written in full before getInputStream sends the
            // request and waits for the reply.
            outputStream = sendTradeConnection.getOutputStream();
            outputStream.write(deflatedFile);

            InputStream inputStream = sendTradeConnection.getInputStream();
            // Convert input stream to string
            String returnVal = HTTPUtils.fetchContent(inputStream).trim();

            // Comparing against the constant avoids a NullPointerException if the reply were null.
            // InvalidAccountException is not caught below, so it reaches the caller directly.
            if ("INVALID".equals(returnVal)) {
                // The server no longer recognizes the sender's account.
                throw new InvalidAccountException(email);
            }

            // Any non-numeric reply, such as "ERROR", throws NumberFormatException here and takes
            // the first catch.
            newMessageId = Long.parseLong(returnVal);
        } catch (NumberFormatException e) {
            // MalformedURLException and ProtocolException are subclasses of IOException, so they
            // must be caught before it to keep their own messages. Other runtime exceptions are
            // not caught.
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Unable to send message to server");
        } catch (MalformedURLException me) {
            new UnhandledExceptionHandler().uncaughtException(me);
            throw new FastTradeException("Unknown problem occurred");
        } catch (ProtocolException pe) {
            new UnhandledExceptionHandler().uncaughtException(pe);
            throw new FastTradeException("Could not connect to server (protocol)");
        } catch (IOException ioe) {
            new UnhandledExceptionHandler().uncaughtException(ioe);
            throw new FastTradeException("Could not connect to server");
        } finally {
            // Only the request body stream is closed here.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
        }

        return newMessageId;
    }

    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#getInboxStatus(java.util.List)
     */
    public Map<IFastTradeUser, Integer> getInboxStatus(List<IFastTradeUser> contactColl)
            throws FastTradeException {
        // Emails and secrets are built in the same order, space-separated with a trailing space,
        // so the nth email and the nth secret belong to the same contact.
        StringBuffer emailBuff = new StringBuffer();
        StringBuffer secretBuff = new StringBuffer();
        Map<IFastTradeUser, Integer> retVal = new HashMap<IFastTradeUser, Integer>();
        
        for(IFastTradeUser contact : contactColl) {
            emailBuff.append(contact.getEmail());
            emailBuff.append(" ");
            secretBuff.append(contact.getTradeSecret());
            secretBuff.append(" ");
        }
        
        try {
            // Product level and sport come from the global License and Commons state, not from the
            // arguments.
            String responseStr = HTTPUtils.fetchContent(String.format(
                    "%stradeGetInboxStatus.jsp?emailList=%s&secretList=%s&productLevel=%s&sport=%s",
                    LicenseManager.getInstance().getServerName(), HTTPUtils
                            .urlEncode(emailBuff), HTTPUtils
                            .urlEncode(secretBuff), HTTPUtils.urlEncode(License
                            .getInstance().getProductLevel()), HTTPUtils.urlEncode(Commons.getSport().name())).trim());
            
            // This FastTradeException is thrown inside the try, so the catch (Exception) below
            // catches it, reports it and replaces it with "An unknown error occurred".
            if(responseStr.trim().equals("ERROR"))
                throw new FastTradeException("An error occurred checking FastTrade status");
            
            Persister deSerializer = new Persister();
            // Parses the XML reply into status entries; a parse failure also reaches the general
            // catch.
            InboxStatusCollection collection = deSerializer.read(InboxStatusCollection.class, responseStr);
            List<InboxStatus> statusColl = collection.getInboxStatus();
            
            // Statuses are matched to contacts by email. A contact with no matching status is left
            // out of the map, and if two statuses share an email the later count wins.
            for(InboxStatus status : statusColl) {
                for(IFastTradeUser contact : contactColl) {
                    if(contact.getEmail().equals(status.getEmail()))
                        retVal.put(contact, new Integer(status.getMessageCount()));
                }
            }
            
        } catch (IOException e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Could not connect to server.");
        } catch (Exception e) {
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("An unknown error occurred");
        }

        return retVal;
    }

    /**
     * @see com.wellarel.commons.trade.IFastTradeClient#getInboxContents(com.wellarel.commons.trade.IFastTradeUser)
     */
    public List<IFastTradeInboxEntry> getInboxContents(IFastTradeUser contact)
            throws FastTradeException, InvalidAccountException {
        // Stays empty if the inbox has no entries.
        List<IFastTradeInboxEntry> retVal = new LinkedList<IFastTradeInboxEntry>();

        try {
            // The contact's max id is sent as the index parameter.
            String responseStr = HTTPUtils.fetchContent(String.format(
                    "%stradeGetInboxEntries.jsp?email=%s&tradeSecret=%s&index=%s&productLevel=%s&sport=%s",
                    LicenseManager.getInstance().getServerName(), HTTPUtils
                            .urlEncode(contact.getEmail()), HTTPUtils
                            .urlEncode(contact.getTradeSecret()),
                    HTTPUtils.urlEncode(Long.valueOf(contact.getMaxId())),
                    HTTPUtils.urlEncode(License.getInstance().getProductLevel()),
                    HTTPUtils.urlEncode(Commons.getSport().name())).trim());

            // Only IOException is caught in this method, so this exception and the
            // InvalidAccountException below reach the caller unchanged and unreported.
            if (responseStr.trim().equals("ERROR"))
                throw new FastTradeException(
                        "An error occurred trying to retrieve the inbox for " + contact.getEmail());

            // Checked after "ERROR"; either reply ends the call before any XML parsing.
            if (responseStr.trim().equals("INVALID")) {
                // The server no longer recognizes this account.
                throw new InvalidAccountException(contact.getEmail());
            }

            TradeInbox inbox = null;
            Persister deSerializer = new Persister();

            // A parse failure becomes a FastTradeException naming the email; the original
            // exception is dropped and not reported.
            try {
                inbox = deSerializer.read(TradeInbox.class, responseStr);
            } catch (Exception e) {
                throw new FastTradeException(
                        "An error occurred trying to read the inbox for " + contact.getEmail());
            }

            // A reply with no entry list gives an empty list, not null.
            List<TradeInboxEntry> internalDataList = inbox.getInboxEntries();
            if (internalDataList == null)
                return retVal;

            // Copy entries into the result list
            for (TradeInboxEntry internalData : internalDataList)
                retVal.add(internalData);
        } catch (IOException e) {
            // Connection failures are reported before being rethrown.
            new UnhandledExceptionHandler().uncaughtException(e);
            throw new FastTradeException("Could not connect to server");
        }

        return retVal;
    }
}
