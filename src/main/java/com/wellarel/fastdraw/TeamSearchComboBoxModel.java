/*
 * List model for a team filter combo box, backed by the current project's team set, with an
 * optional fixed "< All Teams >" string in front. Selection changes refresh the linked library
 * view. fireContentsChanged first sorts the set at the lower license levels, then tells each
 * listener that everything changed.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.commons.license.License;
import com.wellarel.fastdraw.playlibrary.PlayLibraryView;

import javax.swing.ComboBoxModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TeamSearchComboBoxModel implements ComboBoxModel {

  EventListenerList listenerList = new EventListenerList();

  /**
   * Being a plain string, this entry is matched by equality, so a team named exactly the same
   * would look like it.
   */
  private static final String ALL_TEAMS = "< All Teams >";

  Object selected = ALL_TEAMS;
  PlayLibraryView library;
  boolean includeAll;

  public TeamSearchComboBoxModel(PlayLibraryView library, boolean includeAll) {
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
   * Index 0 is the all-teams entry when it is included; every later index maps to teamSet index
   * minus one.
   */
  public Object getElementAt(int index) {
    if (includeAll) {
      if (index == 0)
        return ALL_TEAMS;
      else
        return Project.getCurrent().teamSet.get(index - 1);
    }
    else {
      return Project.getCurrent().teamSet.get(index);
    }
  }
  public Object getSelectedItem() {
    return selected;
  }
  /**
   * A missing project or team set is caught, and the count is then one for the all-teams entry, or
   * zero.
   */
  public int getSize() {
    try {
      return Project.getCurrent().teamSet.size() + (includeAll ? 1 : 0);
    }
    catch (NullPointerException npe) {
      return includeAll ? 1 : 0;
    }
  }

  public void setSelectedItem(Object item) {
    // A null pick resets to the all-teams entry, or to null when that entry is not offered.
    selected = (item == null ? (includeAll ? ALL_TEAMS : null) : item);

    if (library != null)
      library.updateView();
  }

  public void fireContentsChanged() {

    try {
      // Alphabetical sorting applies only below ADVANCED; errors are ignored so the listeners
      // below are still notified.
      if (!License.getInstance().isAtLeastProductLevel(ProductLevel.ADVANCED))
        Project.getCurrent().teamSet.sortAlpha();
    }
    catch (Exception e) {
    }

    Object[] listeners = listenerList.getListenerList();
    // Walks the listener pairs from last to first; each ListDataListener gets a contents-changed
    // event over the whole list.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ListDataListener.class)
        ((ListDataListener) listeners[i + 1]).contentsChanged(new ListDataEvent(this, 0, 0, getSize()));
    }
  }
}
