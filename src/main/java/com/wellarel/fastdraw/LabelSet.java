package com.wellarel.fastdraw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * Part of FastDraw
 *    This class represents a list of labels with an order
 */
public class LabelSet implements Iterable<LabelSet.Label> {

    /**
     * Last label returned by add, whether new or found; null after add(null).
     */
    private Label lastAdded = null;

    private ArrayList<Label> list = new ArrayList<Label>();
    /**
     * Indexed by UUID while the list follows label text, so one label can be reached under several
     * UUIDs.
     */
    private HashMap<String, Label> map = new HashMap<String, Label>();

    public static class Label implements Comparable<Label> {
        private String uuid;
        private String text;
        private int order;
        private long lastModified;

        public Label() {
            this(UUID.randomUUID().toString(), "", 0, 0);
        }

        public Label(String text) {
            this(UUID.randomUUID().toString(), text, 0, 0);
        }

        public Label(String text, int order) {
            this(UUID.randomUUID().toString(), text, order, 0);
        }

        public Label(String uuid, String text, int order, long lastModified) {
            this.uuid = uuid;
            this.text = text;
            this.order = order;
            this.lastModified = lastModified;
        }

        public void setText(String text) {
            // lastModified changes only on a real change; a null text throws here.
            if (!text.equals(this.text)) {
                this.text = text;
                lastModified = System.currentTimeMillis();
            }
        }

        public String getText() {
            return text;
        }

        public String getUUID() {
            return uuid;
        }

        public void setUUID(String uuid) {
            this.uuid = uuid;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            if (this.order != order) {
                this.order = order;
                lastModified = System.currentTimeMillis();
            }
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }

        /**
         * Determine if two labels have the same text.  Only the text is used for comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Label))
                return false;
            Label other = (Label) obj;
            if (!text.equals(other.text)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }

        @Override
        public String toString() {
            return text;
        }

        public int compareTo(Label o) {
            try {
                // Order first, then text ignoring case; orders 2 and 5 give -3. A subtraction of
                // far-apart ints can overflow.
                int c = this.order - o.order;
                if (c!=0) { return c; }
                return this.text.compareToIgnoreCase(o.text);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Add a label, regardless of there being one with the same text.
     * @param pos the position in the list to add to.
     * @param labelToAdd
     * @return the label added to the list
     */
    public Label add(int pos, Label labelToAdd) {
        // Adds even when the text already exists; no duplicate check is made.
        list.add(pos, labelToAdd);
        map.put(labelToAdd.getUUID(), labelToAdd);
        lastAdded = labelToAdd;
        return labelToAdd;
    }

    /**
     * Add a label or string as a label.
     * A string is only added as a label if there is not already a label with that string as
     * as its text.
     * A label to be added is only added if there is not already a label with the same text
     * in the list.
     *
     * @param obj
     * @return the label added or found
     */
    public Label add(Object obj) {
        if (obj==null) {
            lastAdded = null;
            return null;
        } else if (obj instanceof Label) {
            // If it is a label and not in there already, add it.
            Label labelToAdd = (Label)obj;
            int i = list.indexOf(labelToAdd);
            if (i == -1) {
                list.add(labelToAdd);
                map.put(labelToAdd.getUUID(), labelToAdd);
                lastAdded = labelToAdd;
                return labelToAdd;
            } else {
                lastAdded = list.get(i);
                // An equal label already exists, so the given label's UUID is mapped to the
                // existing one and later getByUUID calls with that UUID resolve to it.
                map.put(labelToAdd.getUUID(), lastAdded);
                return lastAdded;
            }
        } else {
            assert obj instanceof String;
            for (Label l : list) {
                if (obj.equals(l.text)) {
                    lastAdded = l;
                    return l;
                }
            }
            // New string labels take the current size as order, so with 3 labels the next one gets
            // order 3.
            Label newLabel = new Label((String)obj, list.size());
            list.add(newLabel);
            map.put(newLabel.getUUID(), newLabel);
            lastAdded = newLabel;
            return newLabel;
        }
    }

    public void sort() {
        Collections.sort(list);
    }

    public void sortAlpha() {
        Collections.sort(list, new Comparator<Label>() {
            public int compare(Label l1, Label l2) {
                return l1.text.compareToIgnoreCase(l2.text);
            }
        });
    }

    /**
     * Exact, case-sensitive text match; returns the first found or null.
     */
    public Label getLabel(String s) {
        for (Label l : list) {
            if (s.equals(l.text)) {
                return l;
            }
        }
        return null;
    }

    public Label getByUUID(String uuid) {
        return map.get(uuid);
    }

    public Label getByText(String s) {
        for (Label l : list) {
            if (s.equals(l.text)) {
                return l;
            }
        }
        return null;
    }

    public Label get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        return list.toString();
    }

    public Label[] getLabels() {
        Label[] labels = new Label[list.size()];
        list.toArray(labels);
        return labels;
    }

    public Iterator<Label> iterator() {
        return list.iterator();
    }

    /**
     * Remove the label at a particular index and return it.
     * @param index
     * @return the label removed
     */
    public Label remove(int index) {
        Label label = list.remove(index);
        map.remove(label.getUUID());
        return label;
    }

    /**
     * Remove the specified label and return it.
     * If the same label is in the list more than once, only the last one found is removed.
     * @param labelToRemove
     * @return the label removed -- which is the label specified as a parameter
     */
    public Label remove(Label labelToRemove) {
        // Use ==, not equals in case there are two labels with the same key in
        // the list.
        for (int i=list.size()-1; i>=0; i--) {
            if (list.get(i) == labelToRemove) {
                list.remove(i);
                break;
            }
        }
        map.remove(labelToRemove.getUUID());
        return labelToRemove;
    }

    /**
     * Returns the backing list itself; changes through it skip the UUID map.
     */
    public ArrayList<Label> getList() {
        return list;
    }

    /**
     * return the Label last added to the set
     */
    public Label getLastAdded() {
        return lastAdded;
    }

    public Vector<Label> toVector() {
        Vector<Label> labels = new Vector<Label>();
        labels.addAll(list);
        return labels;
    }

}
