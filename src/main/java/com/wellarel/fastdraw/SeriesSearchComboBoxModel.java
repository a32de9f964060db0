/*
 * Combo box model over the current project's series set, with an optional leading "all" sentinel
 * at index 0. Selecting an item stores it and refreshes the attached library view.
 * fireContentsChanged may sort the set first, then notifies every registered list listener.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastdraw.playlibrary.PlayLibraryView;
import com.wellarel.fastdraw.sport.SportModule;

import javax.swing.ComboBoxModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SeriesSearchComboBoxModel implements ComboBoxModel {

  EventListenerList listenerList = new EventListenerList();

  /**
   * A unique sentinel object; its text is built on each call so it follows the current sport
   * module, and it falls back to an empty string if that lookup fails.
   */
  private static final Object ALL_SERIES = new Object() {
    public String toString() {
      try {
        return "< All " + SportModule.getCurrent().getSeriesText() + " >";
      }
      catch (Exception e) {
        return "";
      }
    }
  };

  Object selected = ALL_SERIES;
  PlayLibraryView library;
  boolean includeAll;

  public SeriesSearchComboBoxModel(PlayLibraryView library, boolean includeAll) {
    this.library = library;
    this.includeAll = includeAll;
  }

  public void addListDataListener(ListDataListener l) {
    listenerList.add(ListDataListener.class, l);
  }
  public void removeListDataListener(ListDataListener l) {
    listenerList.remove(ListDataListener.class, l);
  }
  /**
   * With the sentinel, model indexes are shifted by one: index 1 returns seriesSet element 0.
   */
  public Object getElementAt(int index) {
    if (includeAll) {
      if (index == 0)
        return ALL_SERIES;
      else
        return Project.getCurrent().seriesSet.get(index-1);
    }
    else {
      return Project.getCurrent().seriesSet.get(index);
    }
  }
  public Object getSelectedItem() {
    return selected;
  }

  /**
   * If there is no current project or series set, only the sentinel (or nothing) is counted.
   */
  public int getSize() {
    try {
      return Project.getCurrent().seriesSet.size() + (includeAll? 1 : 0);
    }
    catch (NullPointerException npe) {
      return includeAll ? 1 : 0;
    }
  }

  public void setSelectedItem(Object item) {
    // A null selection becomes the sentinel when it is present, otherwise stays null.
    selected = (item == null ? (includeAll ? ALL_SERIES : null) : item);

    if (library != null)
      library.updateView();
  }

  public void fireContentsChanged() {

    try {
      // Below the ADVANCED level the set is sorted alphabetically before listeners are told; any
      // failure here is swallowed so the notification still goes out.
      if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
        Project.getCurrent().seriesSet.sortAlpha();
    }
    catch (Exception e) {}

    Object[] listeners = listenerList.getListenerList();
    // EventListenerList keeps class/listener pairs in a flat array, so the loop steps back two at
    // a time from the last pair. Event type 0 is CONTENTS_CHANGED, covering indexes 0 to the
    // current size.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ListDataListener.class)
        ((ListDataListener) listeners[i + 1]).contentsChanged(new ListDataEvent(this, 0, 0, getSize()));
    }
  }
}
