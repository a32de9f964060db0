/*
 * Shows one HTML status line whose text reverts after a delay. showMessage puts text up and arms a
 * one-shot Swing timer. When the timer fires, clearMessage replaces the text with the campaign's
 * next message and re-arms the timer, so campaign messages keep rotating at the timeout interval.
 * The constructor never starts the timer, so rotation begins only after the first showMessage or
 * clearMessage call. Activated hyperlinks in the text are passed to URLUtils.launchURL.
 */
package com.wellarel.commons.statusbar;

import com.wellarel.commons.ui.Colors;
import com.wellarel.commons.ui.layout.JInsetPanel;
import com.wellarel.commons.util.URLUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class StatusBar extends JInsetPanel
{
  private CampaignProvider campaign;
  /**
   * Default delay in milliseconds. The timer below is built with it, and later changes reach the
   * timer only through showMessage(String) and clearMessage, which pass it as the initial delay.
   */
  private int statusMessageTimeout = 30000;
  private JTextPane message = new JTextPane();
  private Timer messageTimer = new Timer(statusMessageTimeout, new ActionListener() {
    public void actionPerformed( ActionEvent e ) {
      clearMessage();
    }
  });

  public StatusBar()
  {
    super(new BorderLayout());
    setInsets(1);
    setBorder(BorderFactory.createRaisedBevelBorder());
    setBackground(Colors.medium);

    message.setBackground(Colors.light);
    message.setBorder(BorderFactory.createLoweredBevelBorder());
    message.setEditable(false);
    message.setFocusable(false);
    message.setContentType("text/html");
    message.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate( HyperlinkEvent e ) {
        // Hover enter and exit events also arrive here; only activation opens the link.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          URLUtils.launchURL(e.getURL().toString());
        }
      }
    });
    add(message, BorderLayout.CENTER);
    // One-shot, so each delay ends in a single clearMessage call, which then schedules the next
    // one itself.
    messageTimer.setRepeats(false);
  }

  public synchronized void showMessage(String msg, int timeout)
  {
    if (messageTimer.isRunning())
    {
      messageTimer.stop();
    }
    message.setText(msg);
    // The timer was built with the default delay, so the per-call value must be set as the initial
    // delay before restarting; for example, showMessage(msg, 5000) clears after five seconds.
    messageTimer.setInitialDelay(timeout);
    messageTimer.restart();
  }

  public void showMessage(String msg)
  {
    showMessage(msg, statusMessageTimeout);
  }

  public void clearMessage()
  {
    if (messageTimer.isRunning())
    {
      messageTimer.stop();
    }
    // Blanked first so the bar is empty when no campaign is set.
    message.setText("");
    if (campaign != null)
    {
      message.setText(campaign.getMessage());
    }
    // Re-armed even with no campaign, so clearing repeats every timeout from here on.
    messageTimer.setInitialDelay(getStatusMessageTimeout());
    messageTimer.restart();
  }

  /**
   * Get the value of statusMessageTimeout
   *
   * @return the value of statusMessageTimeout
   */
  public int getStatusMessageTimeout()
  {
    return statusMessageTimeout;
  }

  /**
   * Set the value of statusMessageTimeout
   *
   * @param statusMessageTimeout new value of statusMessageTimeout
   */
  public void setStatusMessageTimeout( int statusMessageTimeout )
  {
    this.statusMessageTimeout = statusMessageTimeout;
  }

  public CampaignProvider getCampaign()
  {
    return campaign;
  }

  public void setCampaign( CampaignProvider campaign )
  {
    this.campaign = campaign;
  }

  public int getMessageCount()
  {
    // Zero when no campaign is set.
    return campaign != null ? campaign.getMessageCount() : 0;
  }
}
