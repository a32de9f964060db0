/*
 * Combo box of season labels such as "24-25", newest first, back to the season starting in 2004,
 * with an optional leading "< All >" entry. The static helpers convert between labels and
 * four-digit start years, and work out the current season from the calendar.
 */
package com.wellarel.fastdraw;

import com.wellarel.fastdraw.util.FlatComboBox;

import java.util.Calendar;
import java.util.Vector;

public class SeasonComboBox extends FlatComboBox {
  public SeasonComboBox(boolean includeAll) {
    super(getSeasonsVector(includeAll));
    setPrototypeDisplayValue("55-55--");
  }

  /**
   * Labels are built once for two-digit years 0 to 99, e.g. index 4 gives "04-05" and 99 gives
   * "99-100".
   */
  private static String[] seasonLabels = new String[100];
  private static int baseYear = 2000;

  static {
    for (int i = 0; i < seasonLabels.length; i++)
      seasonLabels[i] = String.format("%02d-%02d", i, i + 1);
  }

  public static Vector<String> getSeasonsVector(boolean includeAll) {
    Vector<String> v = new Vector<>();

    if (includeAll)
      v.add("< All >");

    // Starts from the season that begins in April (Calendar month 3), so in March 2024 the first
    // entry is "23-24".
    for (int i = getCurrentSeason(3); i >= 2004; i--)
      v.add(getLabel(i));

    return v;
  }

  /**
   * Only year mod 100 is used, so 2024 and 1924 share the label "24-25".
   */
  public static String getLabel(int year) {
    return seasonLabels[year % 100];
  }

  /**
   * Parses the part before the first dash; values under 100 get 2000 added ("24-25" gives 2024). A
   * label that does not parse, such as "< All >", gives 0.
   */
  public static int getYear(String label) {
    try {
      int i = Integer.parseInt(label.split("-")[0]);
      if (i >= 100)
        return i;
      else
        return baseYear + i;
    }
    catch (NumberFormatException nfe) {
      return 0;  //"<All>"
    }
  }

  public static int getCurrentSeason() {
    return getCurrentSeason(7);
  }

  /**
   * firstMonth is a zero-based Calendar month; the default 7 means August, so in July 2024 the
   * current season is 2023.
   */
  public static int getCurrentSeason(int firstMonth) {
    Calendar calendar = Calendar.getInstance();
    int      season   = calendar.get(Calendar.YEAR);
    int      month    = calendar.get(Calendar.MONTH);
    if (month < firstMonth)
      season--;
    return season;
  }

  public int getSelectedYear() {
    return getYear((String) getSelectedItem());
  }

  public void selectYear(int year) {
    if (year == 0)
      setSelectedIndex(0);            // Year 0 selects the first entry
    else
      setSelectedItem(getLabel(year));
  }

  /**
   * Falls back to the current season when the library reports 0 or the lookup throws.
   */
  public static int getSelectedSeasonInPlayLibrary() {
    try {
      int season = FastDrawGUI.currentPlayLibrary().getSelectedSeason();
      if (season == 0)
        season = getCurrentSeason();
      return season;
    }
    catch (Exception e) {
      return getCurrentSeason();
    }
  }

}
