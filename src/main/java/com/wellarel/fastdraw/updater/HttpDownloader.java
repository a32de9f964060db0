package com.wellarel.fastdraw.updater;

import com.wellarel.commons.Commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Thread that downloads an update installer over HTTP into a file, reporting how far it has got.
 * The bytes go to a ".part" file that is renamed once complete, so an interrupted download never
 * leaves a file that looks whole. A failure is shown to the user.
 */
public class HttpDownloader extends Thread {
  private final URL source;
  private final File target;
  private final String version;
  private volatile int percentComplete = 0;

  HttpDownloader(URL source, File target, String version) {
    super("HttpDownloader");
    this.source = source;
    this.target = target;
    this.version = version;
  }

  /** 0 to 100; without a Content-Length it stays 0 until the download completes. */
  public int getPercentComplete() {
    return percentComplete;
  }

  public void run() {
    // The part file sits beside the target, so the rename at the end stays within one folder.
    File part = new File(target.getPath() + ".part");
    try {
      URLConnection connection = source.openConnection();
      // Only an HTTP connection has a status code; any other kind of URL goes straight to reading.
      // The check comes before any bytes are written, so an error page is never saved as the
      // installer.
      if (connection instanceof HttpURLConnection
          && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + source);
      // This is -1 when no Content-Length is sent. Progress then stays at 0 and the completeness
      // check below is skipped.
      long length = connection.getContentLengthLong();

      InputStream in = connection.getInputStream();
      OutputStream out = new FileOutputStream(part);
      try {
        byte[] buffer = new byte[16 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
          total += n;
          if (length > 0)
            percentComplete = (int) Math.min(100, total * 100 / length);
        }
        if (length > 0 && total != length)
          throw new IOException("incomplete download: " + total + " of " + length + " bytes");
      } finally {
        out.close();
        in.close();
      }

      // An older installer of the same name is removed first, because renameTo may refuse to
      // replace an existing file.
      if (target.exists())
        target.delete();
      if (!part.renameTo(target))
        throw new IOException("cannot write " + target);
      // Also reached when no length was sent, so such a download still ends at 100.
      percentComplete = 100;
      Updater.downloaded(target, version);
    } catch (final IOException e) {
      // The part file is removed so the next attempt starts afresh. The dialog goes through
      // invokeLater because this runs on the download thread, not the event thread.
      part.delete();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(Commons.getAppFrame(),
              "<html>The update could not be downloaded: " + e.getMessage()
              + "<br><br>Please ensure you are connected to the Internet, then try again.",
              "Check for Updates", JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  }
}
