/*
 * Shows a license-status dialog when the application opens, based on whether the license is
 * read-only and how many days remain before it expires. onOpening first works out the days left,
 * preferring the last server time over the local clock, and builds a renewal URL from the
 * license's account ID and hash. It then picks one of three messages: expired/read-only, expires
 * today, or expires within two weeks. isPortalAvailable decides the form of each message: a link
 * dialog with a Renew button that opens the URL in a browser, or a plain information dialog that
 * asks the user to phone in.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.LicenseManager;
import com.wellarel.commons.ui.JOptionLinkPane;
import com.wellarel.commons.util.BrowserLauncher;
import com.wellarel.commons.util.HTTPUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ReadOnly {

  /**
   * True only for a BASIC license, counting expired ones, whose organization is null or whose name
   * neither starts nor ends with the two excluded strings below; any other product level gets
   * false at once.
   */
  public static boolean isPortalAvailable()
  {
    if (License.getInstance().getProductLevelIncludeExpired() != ProductLevel.BASIC)
      return false;
    if (License.getInstance().getOrganization() == null)
      return true;
    if (License.getInstance().getOrganization().startsWith("NBA"))
      return false;
    if (License.getInstance().getOrganization().endsWith("Division I"))
      return false;
    return true;
  }

  public static void onOpening()
  {
    // Milliseconds from the reference time to the expiration; negative once the license has passed
    // its expiry.
    long date;
    // A server time is used only once one has been recorded (greater than zero); otherwise the
    // local clock is the reference.
    if (HTTPUtils.getLastServerTime() > 0)
      date = License.getInstance().getExpiration().getTime() - HTTPUtils.getLastServerTime();
    else
      date = License.getInstance().getExpiration().getTime() - System.currentTimeMillis();

    // Rounds up to whole days, then adds one. For example, 1.5 days left gives ceil 2, so 3; 0.5
    // days left gives 2; anything from 0 down to just under minus one day gives ceil 0, so 1.
    final int daysLeft = (int) Math.ceil((double) (date) / (1000 * 60 * 60 * 24)) + 1;

    // Used both as the link target in the message text and by the Renew buttons; the account ID
    // and hash are URL-encoded so they stay valid as query values.
    final String renewURL = LicenseManager.getInstance().getServerName() + "portal/login.jsp?acctId=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceID()) + "&hash=" + HTTPUtils.urlEncode(License.getInstance().getSalesforceHash()) + "&product=FastDraw";

    // A read-only license always gets the expired message, whatever daysLeft says.
    if (License.getInstance().isReadonly())
    {
      // Without the portal, a modal information dialog on the main frame gives a phone contact
      // instead of a link.
      if (!isPortalAvailable())
      {
        JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
            "<html><b>Your license has expired!</b><br><br>" +
            "Welcome to FastDraw Read-Only Mode. We have placed you in Read-Only Mode because your previous<br>"+
            "subscription to FastDraw has expired.<br><br>"+
            "Please call us at (555)555-0100 to enjoy another year of FastDraw's<br>"+
            "full editing capabilities. Otherwise, your existing data will still be accessible,<br>"+
            "but you will not be able to create new plays or make changes to existing ones.", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
      }
      else
          JOptionLinkPane.showOptionDialog("<html><b>Your license has expired!</b><br><br>"+
            "Welcome to FastDraw Read-Only Mode. We have placed you in Read-Only Mode because your previous<br>"+
            "subscription to FastDraw has expired.<br><br>"+
            "You can <a href=\"" + renewURL + "\">re-subscribe now</a> and enjoy another year of FastDraw's<br>"+
            "full editing capabilities. Otherwise, your existing data will still be accessible,<br>"+
            "but you will not be able to create new plays or make changes to existing ones.",
            new AbstractAction("Renew Subscription") {
              // Opens the renewal page in the user's browser.
              public void actionPerformed(ActionEvent e)
              {
                BrowserLauncher.openURL(renewURL);
                throw new RuntimeException();
              }
            },
            new AbstractAction("Use FastDraw in Read Only Mode") {
              // Has no action of its own; choosing it just goes on in read-only mode.
              public void actionPerformed(ActionEvent e)
             {
             }
            }
          );
    }
    else
    {
      // daysLeft below 2 means the expiration time has been reached or passed (no time left) while
      // the license is not yet flagged read-only.
      if (daysLeft < 2)
      {
        if (!isPortalAvailable())
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
                "<html><b>Your license expires today!</b><br><br>"+
                "We hope you have enjoyed your annual subscription of FastDraw. According to our records,<br>"+
                "your subscription expires today. <br><br>"+
                "To continue enjoying the benefits of FastDraw, please call us at (555)555-0100.<br>"+
                "Otherwise, you can continue to use FastDraw to view your existing play library<br>"+
                "but you will no longer be able to create new plays or make changes to existing ones.", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
          else
            JOptionLinkPane.showOptionDialog("<html><b>Your license expires today!</b><br><br>"+
                "We hope you have enjoyed your annual subscription of FastDraw. According to our records,<br>"+
                "your subscription expires today. <br><br>"+
                "To continue enjoying the benefits of FastDraw, you can <a href=\"" + renewURL + "\">re-subscribe for another year</a>.<br>"+
                "Otherwise, you can continue to use FastDraw to view your existing play library<br>"+
                "but you will no longer be able to create new plays or make changes to existing ones.",
                new AbstractAction("Renew Subscription") {
                  public void actionPerformed(ActionEvent e)
                 {
                   BrowserLauncher.openURL(renewURL);
                  throw new RuntimeException();
                 }
                },
                new AbstractAction("Continue to FastDraw") {
                  public void actionPerformed(ActionEvent e)
                 {
                 }
                });
      }
      else if (daysLeft < 15)
      {
        // Reached for daysLeft from 2 to 14, which means more than 0 and at most 13 days of time
        // remain; with 15 or more no dialog is shown at all.
        if (!isPortalAvailable())
          JOptionPane.showMessageDialog(FastDrawGUI.getUI().getFrame(),
            "<html><b>Your license will expire in "+daysLeft+" day"+(daysLeft==1?"":"s")+"!</b><br><br>"+
            "We hope you have enjoyed your yearly subscription of FastDraw. According to out records,<br>"+
            "your subscription will expire in "+daysLeft+" day"+(daysLeft==1?"":"s")+". "+"<br><br>"+
            "To continue enjoying the benefits FastDraw, please call us at (555)555-0100.<br>"+
            "Otherwise, you can continue to use FastDraw to view your existing play library<br>"+
            "but you will no longer be able to create new plays or make changes to existing ones.", "FastDraw", JOptionPane.INFORMATION_MESSAGE);
          else
            JOptionLinkPane.showOptionDialog("<html><b>Your license will expire in "+daysLeft+" day"+(daysLeft==1?"":"s")+"!</b><br><br>"+
                "We hope you have enjoyed your yearly subscription of FastDraw. According to out records,<br>"+
                "your subscription will expire in "+daysLeft+" day"+(daysLeft==1?"":"s")+". "+"<br><br>"+
                "To continue enjoying the benefits FastDraw, you can <a href=\"" + renewURL + "\">re-subscribe for another year</a>.<br>"+
                "Otherwise, you can continue to use FastDraw to view your existing play library<br>"+
                "but you will no longer be able to create new plays or make changes to existing ones.",
                new AbstractAction("Renew Subscription") {
                  public void actionPerformed(ActionEvent e)
                  {
                    BrowserLauncher.openURL(renewURL);
                    throw new RuntimeException();
                  }
                },
                new AbstractAction("Continue to FastDraw") {
                  public void actionPerformed(ActionEvent e) {
                  }
                });
      }
    }
  }
}
