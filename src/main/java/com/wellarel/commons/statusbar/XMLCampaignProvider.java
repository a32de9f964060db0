/*
 * Loads a campaign XML document, keeps the message elements whose attributes match the running
 * installation, and hands them out one at a time in rotation. Each attribute of a message is a
 * filter named by MessageAttributeEnum and tested against License, Commons.getVersion() or
 * Commons.getSport(). Checking a message stops at the first filter that fails. Kept messages are
 * stored as whole HTML pages for a text pane. Any failure to read or parse the document leaves the
 * list empty, so getMessage returns null and getMessageCount returns zero.
 */
package com.wellarel.commons.statusbar;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.commons.license.xml.SupportLevel;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;

public class XMLCampaignProvider implements CampaignProvider
{
  /**
   * Filled only by the constructor; each entry is a complete HTML page.
   */
  private List<String> messages = new ArrayList<String>();
  /**
   * Index of the last message returned; it starts at -1 so the first getMessage call yields entry
   * 0.
   */
  private int index = -1;

  public XMLCampaignProvider(String campaignURL)
  {
    SAXReader reader = new SAXReader(false);
    try
    {
      // do not resolve external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      Document document = campaignURL.startsWith("file://") ? reader.read(new File(campaignURL.substring(7))) : reader.read(new URL(campaignURL));

      // Date attributes must be in year/month/day form. A value that does not parse throws, and
      // the catch below marks the message invalid.
      DateFormat df = new SimpleDateFormat("yyyy/MM/dd");

      // loop through all the elements
      Iterator messageIt = document.getRootElement().elementIterator("message");
      while (messageIt.hasNext())
      {
        Element message = (Element)messageIt.next();
        boolean isValid = true;
        Iterator attrIt = message.attributeIterator();
        while (attrIt.hasNext())
        {
          DefaultAttribute da = (DefaultAttribute)attrIt.next();
          String attrname = da.getName();
          String attrvalue = da.getValue();
          try
          {
            // Attribute names match the enum case-insensitively. A name with no constant makes
            // valueOf throw, and the catch marks the message invalid.
            MessageAttributeEnum mae = MessageAttributeEnum.valueOf(attrname.toUpperCase());
            switch (mae)
            {
              case PRODUCT:
                // List filters start as failing and pass when any comma-separated entry matches,
                // ignoring case and surrounding spaces; for example, "Pro, Lite" passes for a
                // product named lite.
                isValid = false;
                String[] products = attrvalue.split(",");

                for (int i = 0; i < products.length; i++)
                {
                  String product = products[i].trim();
                  if (License.getInstance().getProductName().equalsIgnoreCase(product))
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case PRODUCTLEVEL:
                isValid = false;
                String[] productlevels = attrvalue.split(",");
                for (int i = 0; i < productlevels.length; i++)
                {
                  // A level name with no enum constant throws, so an unknown entry placed before
                  // the matching one rejects the message.
                  ProductLevel pl = ProductLevel.valueOf(productlevels[i].trim().toUpperCase());
                  if (License.getInstance().getProductLevel() == pl)
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case SUPPORTLEVEL:
                isValid = false;
                String[] supportlevels = attrvalue.split(",");
                for (int i = 0; i < supportlevels.length; i++)
                {
                  SupportLevel sl = SupportLevel.valueOf(supportlevels[i].trim().toUpperCase());
                  if (License.getInstance().getSupportLevel() == sl)
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case SALESFORCEID:
                isValid = false;
                String[] salesforceids = attrvalue.split(",");
                for (int i = 0; i < salesforceids.length; i++)
                {
                  String sfid = salesforceids[i].trim();
                  if (License.getInstance().getSalesforceID().equalsIgnoreCase(sfid))
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case ORGANIZATIONNAME:
                isValid = false;
                String[] orgnames = attrvalue.split(",");
                for (int i = 0; i < orgnames.length; i++)
{
                  String orgname = orgnames[i].trim();
                  if (License.getInstance().getOrganization().equalsIgnoreCase(orgname))
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case MINVERSION:
                // Compares dotted versions part by part as integers, and only over the parts both
                // have. A current version of 2.5.1 against a minimum of 2.4 passes at the second
                // part, 2.3 fails there, and 2.4 against 2.4.1 passes because the extra part is
                // never read. This case can only fail a message, never make it pass.
                String[] curminvers = Commons.getVersion().split("\\.");
                String[] minvers = attrvalue.split("\\.");
                for (int i = 0; i < curminvers.length && i < minvers.length; i++)
                {
                  if (Integer.parseInt(curminvers[i].trim()) > Integer.parseInt(minvers[i].trim()))
                  {
                    break;
                  }
                  if (Integer.parseInt(curminvers[i].trim()) < Integer.parseInt(minvers[i].trim()))
                  {
                    isValid = false;
                    break;
                  }
                }
                break;
              case MAXVERSION:
                // Mirror of the minimum check: a current version of 2.5 against a maximum of 2.4
                // fails, while 2.4.9 against 2.5 passes at the second part.
                String[] curmaxvers = Commons.getVersion().split("\\.");
                String[] maxvers = attrvalue.split("\\.");
                for (int i = 0; i < curmaxvers.length && i < maxvers.length; i++)
                {
                  if (Integer.parseInt(curmaxvers[i].trim()) < Integer.parseInt(maxvers[i].trim()))
                  {
                    break;
                  }
                  if (Integer.parseInt(curmaxvers[i].trim()) > Integer.parseInt(maxvers[i].trim()))
                  {
                    isValid = false;
                    break;
                  }
                }
                break;
              case EXPIRATIONDATE:
                // The parsed date is midnight at the start of that day, so a message expiring
                // today is already dropped throughout today.
                Date expiration = df.parse(attrvalue);
                if (expiration.before(new Date()))
                {
                  isValid = false;
                }
                break;
              case LAUNCHDATE:
                // Likewise, a launch date of today passes from that midnight onward.
                Date launch = df.parse(attrvalue);
                if (launch.after(new Date()))
                {
                  isValid = false;
                }
                break;
              case SPORT:
                isValid = false;
                String[] sports = attrvalue.split(",");
                for (int i = 0; i < sports.length; i++)
                {
                  String sport = sports[i].trim();
                  if (Commons.getSport().toString().equalsIgnoreCase( sport))
                  {
                    isValid = true;
                    break;
                  }
                }
                break;
              case DAYSBEFOREEXPIRATION:
                // Passes once the license expiration minus this many days is no later than now.
                // With expiration on the 30th and a value of 10, the message shows from the 20th
                // (at the expiration's time of day) onward, including after expiration.
                int dbexp = Integer.parseInt(attrvalue);
                Calendar today = Calendar.getInstance();
                Calendar ubc = Calendar.getInstance();
                ubc.setTime(License.getInstance().getExpiration());
                ubc.add(Calendar.DAY_OF_MONTH, -1 * dbexp);
                isValid = !ubc.after(today);
                break;
            }
            // Once one attribute fails, the rest of this message's attributes are not checked.
            if (!isValid)
            {
              break;
            }
          }
          catch (Exception e)
          {
            // invalid message type.  continue
            isValid = false;
          }
        }
        if (isValid)
        {
          // asXML keeps the message element itself with its attributes, so the stored page is that
          // element's markup wrapped in html and body tags.
          this.messages.add("<html><body>" + message.asXML() + "</body></html>");
        }
      }
    }
    catch (Exception e)
    {
      // campaign could not be read; no messages
    }
  }

  public String getMessage()
  {
    if (messages.size() > 0)
    {
      // Round-robin: with three messages, successive calls return entries 0, 1, 2, 0, and so on.
      index = (index + 1) % messages.size();
      return (messages.get(index));
    }
    else
    {
      // Null when no message survived filtering or the document could not be read.
      return null;
    }
  }

  public int getMessageCount()
  {
    return (messages.size());
  }
}
