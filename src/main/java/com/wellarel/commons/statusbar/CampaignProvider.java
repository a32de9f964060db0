package com.wellarel.commons.statusbar;

/**
 * A source of rotating messages for the status bar.
 */
public interface CampaignProvider
{
  /**
   * @return the next message to show (HTML), or null when there is none
   */
  String getMessage();

  /**
   * @return the number of messages available
   */
  int getMessageCount();
}
