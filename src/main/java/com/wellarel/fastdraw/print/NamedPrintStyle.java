package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.fastdraw.Project;

import java.util.UUID;

/**
 * Print style data is held in a DataTree. When a PrintStyle Object
 * is created to edit an existing style, the contents of that
 * style are stored in <code>data</code>.
 */

public class NamedPrintStyle extends PrintStyle {

    private String name;

    /**
     * Create a NamedPrintStyle with the given name and guid whose data
     * is taken from the Project's style tree.
     */
    NamedPrintStyle(String name, String guid, Project p) {
        this.name = name;
        this.guid = guid;
        this.project = p;
        data = getStyleTree(project, guid);
        // The name is written into the tree so it persists with the style data and a later load
        // through the DataTree constructor reads it back.
        data.put("name", name);

    }

    /**
     * Create a new NamedPrintStyle with a fresh guid and default settings.
     */
    public NamedPrintStyle(String name, Project p) {
        // Delegation leaves data empty apart from the name; initDefaults then fills every setting
        // that has a default.
        this(name, UUID.randomUUID().toString(), p);
        initDefaults();
    }

    /**
     * Set all properties to their default values.
     */
    NamedPrintStyle initDefaults() {
        for (SettingInfo setting : styleSettings) {
            if (setting.defaultValue != null) {
                // Settings whose default is a DataTree get a fresh empty subtree rather than
                // sharing the default object between styles.
                if (setting.defaultValue instanceof DataTree) {
                    data.putDataTree(setting.name);
                } else {
                    setStyleValue(setting.name, setting.defaultValue);
                }
            }
        }
        return this;
    }

    /**
     * Create a new NamedPrintStyle with a fresh guid whose settings are
     * copied from another style.
     */
    public NamedPrintStyle(String name, PrintStyle src) {
        // The copy gets its own random guid, so it is stored as a separate style from src in the
        // same project.
        this(name, UUID.randomUUID().toString(), src.project);
        copyFrom(src);
    }

    /**
     * Transfer the setting values of another style to this one.
     */
    void copyFrom(PrintStyle src) {
        for (SettingInfo setting : styleSettings) {
            if (setting.defaultValue != null) {
                if (setting.defaultValue instanceof DataTree) {
                    // A source without this subtree falls back to the setting's default tree, so
                    // the copy never ends up with a missing subtree.
                    DataTree src2 = src.getStyleData().getDataTree(setting.name);
                    data.putDataTree(setting.name).copyFrom(
                            src2 == null ? (DataTree) setting.defaultValue : src2);
                } else {
                    setStyleValue(setting.name, src.getStyleValue(setting.name));
                }
            }
        }
    }

    /**
     * Load an existing PrintStyle from a DataTree.
     */
    NamedPrintStyle(String guid, DataTree data, Project p) {
        this.guid = guid;
        this.data = data;
        this.project = p;
        // A tree without a name is loaded as "Full Page", and that name is written back so the
        // tree always holds one.
        this.name = data.getString("name", "Full Page");
        data.put("name", name);
    }

    /**
     * Return the underlying DataTree storing the style data.
     */
    public DataTree getStyleData() {
        return data;
    }

    /**
     * Get a data item from the DataTree
     */
    protected Object getStyleValue(String key) {
        // A missing key writes its default into the tree on first read, so this getter can change
        // data; keys with no default still return null.
        Item item = (Item) data.get(key);
        if (item == null) {
            PrintStyle.SettingInfo setInfo = PrintStyle.styleMap.get(key);
            if (setInfo != null && setInfo.defaultValue != null) {
                data.put(key, setInfo.defaultValue);
                return setInfo.defaultValue;
            }
            return null;
        }
        return item.getData();
    }

    /**
     * Set a data item in the DataTree
     */
    protected void setStyleValue(String key, Object value) {
        data.put(key, value);
    }

    public void update() {
    }

    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The field and the "name" entry in data are both updated.
        this.name = name;
        data.put("name", name);
    }

    public boolean isEmpty() {
        return false;
    }

}
