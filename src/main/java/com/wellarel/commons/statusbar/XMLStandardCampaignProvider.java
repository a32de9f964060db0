/*
 * Downloads the campaign document from a fixed server into campaign.xml in the working directory,
 * then loads that local copy through XMLCampaignProvider.
 */
package com.wellarel.commons.statusbar;

import com.wellarel.commons.util.HTTPUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class XMLStandardCampaignProvider extends XMLCampaignProvider
{
  private static String campaignServerURL = "http://download.vendor.example/campaign/";
  private static String campaignFileName = "campaign.xml";


  public XMLStandardCampaignProvider()
  {
    super(fetchServerFile());
  }

  private static String fetchServerFile()
  {
    // FileWriter below overwrites this file on each successful fetch.
    String fileName = System.getProperty("user.dir") + "/" + campaignFileName;

    try
    {
      String campaignContents = HTTPUtils.fetchContent(campaignServerURL + campaignFileName);
      BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
      try
      {
        bw.write(campaignContents);
      }
      finally
      {
        bw.close();
      }
    }
    catch (IOException e)
    {
      System.out.println("Exception ");
    }
    return ("file://" + fileName);
  }
}
