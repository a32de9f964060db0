package com.wellarel.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class HTTPUtils {	
	private static long lastServerTime = 0;
	
	//  allows three minutes of wiggle room when checking if local time matches server time
	public static final long TIME_MARGIN = 3L*60L*1000L;  
	/**
	 * Downloads exactly fileSize bytes from the url and records the server Date header for the
	 * clock check.
	 */
	public static byte[] fetchRaw (String _url, int fileSize) throws IOException {
		URL url = new URL(_url);
		
		URLConnection connection = url.openConnection();
		
		// getDate() returns 0 when the response has no Date header, which isLocalTimeSynced treats
		// as not yet checked.
		lastServerTime = connection.getDate();
		
		InputStream in = connection.getInputStream();
		try {
			return fetchRaw(in, fileSize);
		} finally {
			in.close();
		}
	}
	public static byte[] fetchRaw(InputStream in, int fileSize)  throws IOException {
		byte[] bytes = new byte[fileSize];
		int totalBytesRead = 0;
		int bytesRead = 0;
		// read may return fewer bytes than asked, so keep reading into the remaining slice until
		// full or end of stream.
		while (totalBytesRead < fileSize && (bytesRead = in.read(bytes, totalBytesRead, fileSize - totalBytesRead)) != -1) {
			totalBytesRead += bytesRead;
		}
		
		// A short stream is an error; bytes past fileSize are left unread.
		if (totalBytesRead != fileSize) {
			throw new IOException("wrong # of bytes: " + totalBytesRead + "/" + fileSize);
		}
		
		return bytes;
	}
	public static String fetchContent (String _url) throws IOException {
		URL url = new URL(_url);

		URLConnection connection = url.openConnection();
		
		lastServerTime = connection.getDate();

		return fetchContent(connection.getInputStream());               
	}
	public static String fetchContent (InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();       
		// Uses the platform default charset, and every line, including the last, gets a trailing
		// newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader (in));

		String line = null;
		while ( (line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}

		reader.close();
		in.close();

		return sb.toString();                
	}

	/** url-encode a string; every character that is not a letter or digit is written as a %XX escape,
	 * of its char value up to 0xFF and of each of its UTF-8 bytes above.
	 * @param o
	 * @return
	 */
	public static String urlEncode (Object o) {
		if (o == null) {
			return "";
		}
		
		String s = o instanceof String ? (String)o : o.toString();

		StringBuffer rv = new StringBuffer(s.length()+20);
		
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			
			if (Character.isLetterOrDigit(c)) {
				rv.append(c);
			} else if (c > 0xFF) {
				// A char value above 0xFF has no two-digit escape, so its code point's UTF-8 bytes
				// are escaped instead: the euro sign becomes %E2%82%AC.
				String character = new String(Character.toChars(s.codePointAt(i)));
				i += character.length() - 1;
				for (byte b : character.getBytes(StandardCharsets.UTF_8)) {
					rv.append(String.format("%%%02X", b & 0xFF));
				}
			} else {
				// Escapes the char value: a space becomes %20.
				rv.append(String.format("%%%02X", (int)c));
			}
		}
		
		return rv.toString();
	}
	
	/** @return timestamp of last server access, or 0 if not yet accessed.  
	 * 
	 */
	public static long getLastServerTime() {
		return lastServerTime;
	}
	
	/** is the local system clock synchronized with server clock?
	 * 
	 * @return
	 */
	public static boolean isLocalTimeSynced() {
		if (lastServerTime == 0) {
			return true;  // havent checked yet
		}
		
		// Example: a local clock 2 minutes off passes, while one 3 minutes or more off fails the
		// 180000 ms margin.
		return Math.abs(System.currentTimeMillis() - lastServerTime) < TIME_MARGIN;
	}
	
	/** check if the local time is accurate; if it is not, show a warning dialog.  By default, if the local time
	 * doesn't match the time on server by more than three minutes, the warning dialog will pop up.
	 * 
	 * this uses the global variable lastServerTime after the first url access, so should be called after any time 
	 * fetchContent() or fetchRaw() are called with an url.
	 * 
	 * @param parent -- parent of the warning dialog
	 */
	public static void checkLocalTime (JFrame parent, String title) {
		if (!isLocalTimeSynced()) {
			JOptionPane.showMessageDialog(parent, 
					"<html>Your computer's clock appears to be set incorrectly.  In order for " + title + " to work reliably, please " +
					"reset your clock.<br><br>(Server time = " + new Date(lastServerTime) +
					", Your computer's time = " + new Date(System.currentTimeMillis()) +
					")", title, JOptionPane.WARNING_MESSAGE);
		}
	}
}
