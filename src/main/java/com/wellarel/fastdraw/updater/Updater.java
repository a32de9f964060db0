package com.wellarel.fastdraw.updater;

import com.wellarel.commons.Commons;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.util.HTTPUtils;
import com.install4j.api.Util;
import com.install4j.api.launcher.ApplicationLauncher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Updates the program from the update server: asks it for the latest version, downloads a newer
 * one in the background (the silent update), and hands the downloaded installer to the
 * installer's launcher when the program exits. An installer downloaded in an earlier session and
 * not yet run is a hard update: it is launched at the next check and the program closes for it.
 * <p>
 * The update address is the server address, LicenseManager.getServerName() (ending in "/"; set
 * with <code>-server URL</code>). The server is asked two things over HTTP:
 * <ol>
 * <li><code>GET &lt;server&gt;getFastDrawLatestVersion?sport=SPORT&amp;version=VERSION</code>, where
 * SPORT is the sport's description (e.g. <code>Basketball</code>) and VERSION the running version
 * (e.g. <code>4.0.5</code>), both url-encoded as by HTTPUtils.urlEncode (every character other
 * than a letter or digit as %XX). The reply is status 200 with a plain text body of two lines:
 * the latest version for the sport (dotted numbers, e.g. <code>4.0.6</code>), then the installer's
 * file name (e.g. <code>FastDraw_4_0_6.sh</code>), relative to the server address (an address
 * outside it is refused). Lines are trimmed. When the latest version is not newer than the
 * running one (numbers compared one by one, missing ones counting as 0), there is no update and
 * the second line may be empty.</li>
 * <li><code>GET &lt;server&gt;FILENAME</code>: status 200 with the installer's bytes; the
 * Content-Length header, when sent, gives the download's progress.</li>
 * </ol>
 * A connection failure, another status, or a reply naming a newer version without a file counts
 * as the server not answering, and the user is told so. The installer is saved in the folder
 * "FastDraw Files/Updates" of the user's home and remembered in the preferences of this package.
 */
public class Updater {
  private static final String DOWNLOADED_VERSION = "downloaded.version";
  private static final String DOWNLOADED_FILE = "downloaded.file";

  /** The download in progress, so that a second check follows it instead of starting another. */
  private static HttpDownloader downloader = null;

  /** Set once an installer has been handed to the launcher, so it is launched only once. */
  private static boolean launched = false;

  private final String updateUrl;
  private final String version;

  public Updater() {
    updateUrl = LicenseManager.getInstance().getServerName();
    version = Commons.getVersion();
  }

  public static synchronized void setDownloader(HttpDownloader d) {
    downloader = d;
  }

  private static synchronized HttpDownloader getDownloader() {
    return downloader;
  }

  /**
   * Launches an installer downloaded earlier for a version newer than the running one; the
   * launcher then tells the callback to shut the program down. A remembered installer that is not
   * newer (it has been installed) is deleted and forgotten.
   */
  public void checkHardUpdate(ApplicationLauncher.Callback callback) {
    Preferences preferences = getPreferences();
    String downloadedVersion = preferences.get(DOWNLOADED_VERSION, null);
    File file = new File(preferences.get(DOWNLOADED_FILE, ""));
    if (downloadedVersion == null || !file.isFile()) {
      forget(preferences, file);
    } else if (!isNewer(downloadedVersion, version)) {
      forget(preferences, file);
    } else {
      launch(file, callback);
    }
  }

  public SilentUpdateHandler createSilentUpdateHandler() {
    return new SilentUpdateHandler();
  }

  /** Finds and downloads a newer version, without interrupting the user's work. */
  public class SilentUpdateHandler {
    /**
     * Asks the server for the latest version for the sport and, if it is newer than the running
     * one, starts downloading its installer. Returns the running download (a new one, or one
     * started by an earlier check), or null when there is no update or the server did not answer
     * (the user is then told so).
     */
    public HttpDownloader fetchSilentUpdate(String sport) {
      HttpDownloader current = getDownloader();
      if (current != null && current.isAlive())
        return current;

      String latest;
      String fileName;
      try {
        String[] lines = HTTPUtils.fetchContent(String.format(
            "%sgetFastDrawLatestVersion?sport=%s&version=%s",
            updateUrl, HTTPUtils.urlEncode(sport), HTTPUtils.urlEncode(version))).split("\n");
        latest = lines[0].trim();
        fileName = lines.length > 1 ? lines[1].trim() : "";
        if (!isNewer(latest, version))
          return null;
        if (fileName.length() == 0)
          throw new IOException("no installer named for version " + latest);
      } catch (IOException e) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            "<html>The update server (" + updateUrl + ") did not answer.<br><br>"
            + "Please ensure you are connected to the Internet, then try again.",
            "Check for Updates", JOptionPane.ERROR_MESSAGE);
        return null;
      }

      try {
        File folder = new File(new File(Util.getUserHome(), "FastDraw Files"), "Updates");
        folder.mkdirs();
        URL source = new URL(new URL(updateUrl), fileName);
        if (!source.toString().startsWith(updateUrl))
          throw new IOException("outside the update server: " + source);
        File target = new File(folder, new File(source.getPath()).getName());
        HttpDownloader d = new HttpDownloader(source, target, latest);
        setDownloader(d);
        d.start();
        return d;
      } catch (IOException e) {
        JOptionPane.showMessageDialog(Commons.getAppFrame(),
            "The update server named an installer that cannot be downloaded: " + fileName,
            "Check for Updates", JOptionPane.ERROR_MESSAGE);
        return null;
      }
    }
  }

  /**
   * Called by the downloader once the installer is complete: remembers it, and hands it to the
   * launcher when the program exits.
   */
  static void downloaded(final File file, String version) {
    Preferences preferences = getPreferences();
    preferences.put(DOWNLOADED_VERSION, version);
    preferences.put(DOWNLOADED_FILE, file.getAbsolutePath());
    try {
      preferences.flush();
    } catch (Exception e) {
      // kept in memory for this session; the exit hook below still runs it
    }
    Runtime.getRuntime().addShutdownHook(new Thread("Updater") {
      public void run() {
        launch(file, null);
      }
    });
  }

  private static void launch(File file, ApplicationLauncher.Callback callback) {
    synchronized (Updater.class) {
      if (launched)
        return;
      launched = true;
    }
    try {
      file.setExecutable(true);
      ApplicationLauncher.launchApplication(file.getAbsolutePath(), new String[0], false, callback);
    } catch (IOException e) {
      synchronized (Updater.class) {
        launched = false;
      }
      System.err.println("Could not launch the update " + file + ": " + e.getMessage());
    }
  }

  private static void forget(Preferences preferences, File file) {
    if (file.isFile())
      file.delete();
    preferences.remove(DOWNLOADED_VERSION);
    preferences.remove(DOWNLOADED_FILE);
  }

  private static Preferences getPreferences() {
    return Preferences.userNodeForPackage(Updater.class);
  }

  /**
   * True if version a is newer than b: dotted numbers compared in turn, a missing number counting
   * as 0 (4.1 is newer than 4.0.9; 4.0 equals 4.0.0). Anything but digits separates numbers.
   */
  public static boolean isNewer(String a, String b) {
    String[] pa = a.split("\\D+");
    String[] pb = b.split("\\D+");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      long na = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
      long nb = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
      if (na != nb)
        return na > nb;
    }
    return false;
  }
}
