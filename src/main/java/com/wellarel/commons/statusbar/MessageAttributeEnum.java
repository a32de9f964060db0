package com.wellarel.commons.statusbar;

/**
 * The attributes a campaign message may carry to restrict who sees it; the names are the
 * upper-cased attribute names of the campaign XML.
 */
public enum MessageAttributeEnum
{
  /**
   * Constant names must equal the upper-cased XML attribute names; renaming one breaks the match.
   */
  PRODUCT,
  PRODUCTLEVEL,
  SUPPORTLEVEL,
  SALESFORCEID,
  ORGANIZATIONNAME,
  MINVERSION,
  MAXVERSION,
  EXPIRATIONDATE,
  LAUNCHDATE,
  SPORT,
  DAYSBEFOREEXPIRATION
}
