/*
 * Modal dialog that walks the user through an update check in three chained steps. Start launches
 * a background thread for a hard-update check, which then queues a silent-update fetch on the
 * Swing event thread. If that fetch yields a downloader, a 50 ms timer polls it and drives the
 * progress bar until the download thread ends, and then Exit is enabled. The label, progress bar
 * and three buttons are shared by all steps and are their only feedback to the user.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.FlowPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.ui.layout.LeftSidePanel;
import com.wellarel.fastdraw.updater.HttpDownloader;
import com.wellarel.fastdraw.updater.Updater;
import com.install4j.api.launcher.ApplicationLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Dialog that shows the status of a check for updates, and gives the user the
 * ability to request one.
 *
 * In a fast and loose sense, this merely wraps the Updater class, letting the
 * user choose when to exit and apply a downloaded update.
 */
public class CheckForUpdates extends JDialog {

  private static final String PRE_DOWNLOAD
    = "<html>Press Start to check the Fast Model Technologies server for updates."
    + "<br><br>If an update is found, your work will be saved, "
    + "and FastDraw will exit once the update has been downloaded."
    + "<br>";

  private static final String CHECKING = "<html>Checking for updates...";

  private static final String DOWNLOADING = "<html>Downloading updates...";

  private static final String POST_DOWNLOAD
    = "<html>Update has been downloaded successfully."
    + "<br><br>Press Exit now to close FastDraw and apply the update; your work will be saved.";

  private static final String NO_UPDATES = "<html>Your FastDraw client is up to date.";

  private JLabel            info  = new JLabel(PRE_DOWNLOAD);
  private JProgressBar      progress = new JProgressBar();
  private JButton start = new JButton(new AbstractAction("Start") {
    public void actionPerformed(ActionEvent ev) {
      info.setText(CHECKING);
      // The bar stays indeterminate until a downloader exists that can report a percentage.
      progress.setIndeterminate(true);
      // Disabling Start stops a second check from running at the same time. Disabling Close keeps
      // the dialog open mid-check, because the window's own close control is ignored.
      start.setEnabled(false);
      close.setEnabled(false);
      // The hard check runs off the event thread so the dialog keeps repainting; Step1 hands
      // control back to the event thread when it finishes.
      new Thread(new Step1_HardUpdateCheck()).start();
    }
  });
  private JButton close = new JButton(new AbstractAction("Close") {
    public void actionPerformed(ActionEvent ev) {
      dispose();
    }
  });
  private JButton exit = new JButton(new AbstractAction("Exit") {
    public void actionPerformed(ActionEvent ev) {
      // The dialog is disposed and exit requested only when Menubar.closeAction returns true;
      // otherwise the dialog stays open with Exit still enabled.
      if (Menubar.closeAction(parentFrame)) {
        dispose();
        FastDrawGUI.getInstance().exit();
      }
    }
  });
  private JFrame parentFrame;
  public CheckForUpdates(JFrame owner) {
    super(owner, "Check for Updates", true);
    parentFrame = owner;
    FlowPanel buttons = new FlowPanel(
      1,
      20,
      10,
      new Object[] {start, close, exit}
    );
    // Exit stays disabled until Step3 sees the download thread end.
    exit.setEnabled(false);
    JInsetPanel entirePanel = new BorderPanel(
      10,
      new Component[] {
        new LeftSidePanel(
          1,
          0,
          true,
          new Object[] {progress}
        ),
        info,
        null,
        buttons
      }
    );
    entirePanel.setInsets(20);

    add(entirePanel);

    setSize(400, 275);
    final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(
      (screen.width - getWidth()) / 2,
      (screen.height - getHeight()) / 2
    );
    // While Close is disabled, the user can leave the dialog only through Exit.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // The dialog is modal, so this call blocks and the constructor returns only after the dialog
    // is disposed.
    setVisible(true);
  }

  private class Step1_HardUpdateCheck implements Runnable {
    public void run() {
      final Updater updater = new Updater();

      updater.checkHardUpdate(
        new ApplicationLauncher.Callback() {
          public void exited(int exitValue) { }
          public void prepareShutdown() {
            // Unlike the Exit button, this ignores what closeAction returns and requests exit
            // regardless.
            Menubar.closeAction(parentFrame);
            FastDrawGUI.getInstance().exit(); // actual exit
          }
        }
      );
      // Step2 is queued only after checkHardUpdate returns, and it runs on the event thread
      // because it changes Swing components.
      SwingUtilities.invokeLater(
        new Step2_SilentUpdateCheck(updater)
      );
    }
  }


  private class Step2_SilentUpdateCheck implements Runnable {
    Updater updater;

    public Step2_SilentUpdateCheck(Updater u) {
      updater = u;
    }

    public void run() {
      HttpDownloader downloader =
        updater
          .createSilentUpdateHandler()
          .fetchSilentUpdate(
            Commons.getSport().getDescription()
          );
      if (downloader != null) {
        progress.setIndeterminate(false);
        progress.setMinimum(0);
        // The maximum is the bar's width in pixels, and Step3 scales the download percentage into
        // this range.
        progress.setMaximum(progress.getWidth());
        progress.setValue(0);
        info.setText(DOWNLOADING);

        // Step3's constructor starts its timer at once, so the queued run is just one extra
        // immediate poll.
        SwingUtilities.invokeLater(
          new Step3_MonitorSilentUpdate(downloader)
        );
      } else {
        info.setText(NO_UPDATES);
        close.setEnabled(true);
        progress.setIndeterminate(false);
        progress.setMaximum(progress.getMaximum());
      }
    }
  }

  private class Step3_MonitorSilentUpdate implements Runnable {
    private final HttpDownloader downloader;
    private Timer timer;

    public Step3_MonitorSilentUpdate(HttpDownloader downloader) {
      this.downloader = downloader;
      timer = new Timer(50, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          run();  // poll the download progress
        }
      });
      timer.start();
    }

    public void run() {
      if (downloader.isAlive()) {
        // With a 300-pixel bar and 40 percent complete, the value is 40*300/100 = 120.
        progress.setValue((int)(downloader.getPercentComplete()*progress.getWidth()/100f));
      } else {
        // Once the download thread is no longer alive, the shared downloader on Updater is
        // cleared. The timer is stopped here, or it would keep calling run every 50 ms.
        Updater.setDownloader(null);
        timer.stop();
        info.setText(POST_DOWNLOAD);
        exit.setEnabled(true);
      }
    }
  }

}
