/*
 * Keeps a print style as overrides on top of an effective parent: its own DataTree holds only
 * values that differ, and reads fall back to the parent when nothing is stored. The parent is the
 * explicit parentStyle if set, otherwise the style of the nearest Stylable ancestor that has one,
 * otherwise the project default. Writes equal to the parent's value drop the override, and update
 * prunes overrides that match. The parent id sits under "parentStyle" in the same tree so the
 * loading constructor can resolve it again.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.Project;

import java.util.Iterator;
import java.util.UUID;

/**
 * Represents an overridden print style used for certain sections or items in a playbook.
 */
public class DerivedPrintStyle extends PrintStyle implements DataTreeNodes {

    private PrintStyle parentStyle;
    private Stylable stylable;

    public DerivedPrintStyle(PrintStyle parentStyle, Stylable stylable) {
        this(parentStyle, stylable, Project.getCurrent());
    }

    /**
     * Starts a fresh style under a random UUID, with its tree taken from getStyleTree for that id.
     * With no parent given, no id is recorded and lookups go through the stylable's ancestors.
     */
    public DerivedPrintStyle(PrintStyle parentStyle, Stylable stylable, Project project) {
        guid = UUID.randomUUID().toString();
        data = getStyleTree(project, guid);
        this.project = project;
        this.stylable = stylable;
        this.parentStyle = parentStyle;
        if (parentStyle != null) {
            data.put("parentStyle", parentStyle.getId());
        }
    }

    /**
     * Rebuilds a style from an existing tree: a stored "parentStyle" id is resolved through
     * getStyle; without one the parent stays null and the ancestor walk applies.
     */
    DerivedPrintStyle(String guid, DataTree data, Stylable stylable, Project project) {
        this.guid = guid;
        this.data = data;
        this.stylable = stylable;
        this.project = project;
        String parentID = data.getString("parentStyle");
        if (parentID != null) {
            parentStyle = getStyle(parentID, stylable, project);
        }
    }

    /**
     * @see PrintStyle#getStyleData
     */
    public DataTree getStyleData() {
        // Copies the parent's full data first and this style's own entries after, so the result
        // carries the inherited settings along with the overrides.
        DataTree out = new DataTree();
        out.copyFrom(getEffectiveParentStyle().getStyleData());
        out.copyFrom(data);
        return out;
    }

    /**
     * @see PrintStyle#getStyleValue
     */
    protected Object getStyleValue(String name) {
        // Only an Item counts as an own value; a missing name or a subtree under that name defers
        // to the effective parent, which may itself be derived and defer further.
        Object value = data.get(name);
        if (value != null && value instanceof Item) {
            return ((Item)value).getData();
        }
        else {
            return getEffectiveParentStyle().getStyleValue(name);
        }
    }

    /**
     * @see PrintStyle#setStyleValue
     */
    protected void setStyleValue(String name, Object value) {
        // For example, if the parent holds 10, setting 10 removes any stored override and setting
        // 12 stores 12. When the parent has no value, any value is stored.
        PrintStyle parentStyle = getEffectiveParentStyle();
        Object parentValue = parentStyle.getStyleValue(name);
        if (parentValue != null && parentValue.equals(value)) {
            if (data.get(name) != null) {
                data.remove(name);
            }
        }
        else {
            data.put(name, value);
        }
    }

    /**
     * @see PrintStyle#update()
     */
    public void update() {
        // Uses the iterator's remove so the tree can change while it is being walked.
        for (Iterator i = data.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (obj instanceof Item) {
                Item item = (Item)obj;
                PrintStyle parentStyle = getEffectiveParentStyle();
                Object parentValue = parentStyle.getStyleValue(item.getName());
                if (parentValue != null && item.getData().equals(parentValue)) {
                    i.remove();
                }
            }
        }
    }

    public boolean isEmpty() {
        // Counts every entry, including the "parentStyle" id, so a style with an explicit parent
        // is never empty, even with no overrides.
        return data.size() == 0;
    }

    public String getDerivedDescription() {
        return getDescription().toString();
    }

    /**
     * Builds "Friendly: value" parts joined by "; " and skips items that have no styleMap entry or
     * friendly name. Values show as the printField item name, Yes/No for booleans, the referenced
     * style or "None" for firstRowStyle, and the raw text otherwise.
     */
    private StringBuilder getDescription() {
        StringBuilder builder = new StringBuilder();
        for (Iterator i = data.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (obj instanceof Item) {
                Item item = (Item)obj;
                SettingInfo info = styleMap.get(item.getName());
                if (info == null || info.friendly == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(info.friendly).append(": ");
                String value = item.getData().toString();
                if (info.printField != null) {
                    builder.append(info.printField.getItem(value).getName());
                }
                else if (item.getData() instanceof Boolean) {
                    builder.append(((Boolean)item.getData()).booleanValue() ? "Yes" : "No");
                }
                else {
                    if (info.name.equals("firstRowStyle")) {
                        if (value.equals("")) {
                            builder.append("None");
                        }
                        else {
                            builder.append(getStyle(value, stylable, project));
                        }
                    }
                    else {
                        builder.append(value);
                    }
                }
            }
            else if (((DataTree)obj).getName().equals("fonts")) {
                DataTree fonts = (DataTree)obj;
                for (Iterator j = fonts.iterator(); j.hasNext(); ) {
                    Object child = j.next();
                    if (child instanceof DataTree) {
                        String name = ((DataTree)child).getName();
                        Font font = Font.load(name, fonts, getPlaybookTemplate().getFont(name, null));
                        if (font != null) {
                            if (builder.length() > 0) {
                                builder.append("; ");
                            }
                            builder.append(font.toString());
                        }
                    }
                }
            }
            else if (((DataTree)obj).getName().equals("colors")) {
                DataTree colors = (DataTree)obj;
                for (Iterator j = colors.iterator(); j.hasNext(); ) {
                    Object child = j.next();
                    if (child instanceof Item) {
                        String name = ((Item)child).getName();
                        Color color = Color.load(name, colors, getPlaybookTemplate().getColor(name));
                        if (color != null) {
                            if (builder.length() > 0) {
                                builder.append("; ");
                            }
                            builder.append(color.toString());
                        }
                    }
                }
            }
        }
        return builder;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Starts with the parent's description, or, with no explicit parent, the type of the
        // stylable's parent plus " Print Settings". If the stylable has no parent, the result
        // begins with " + ".
        if (parentStyle != null) {
            builder.append(parentStyle.toString());
        }
        else {
            if (stylable.getParent() != null) {
                builder.append(stylable.getParent().getType()).append(" Print Settings");
            }
        }
        builder.append(" + ").append(getDescription());
        return builder.toString();
    }

    /**
     * Resolved on every call rather than cached, so changes to ancestors' styles show up at once;
     * the project default ends the walk.
     */
    PrintStyle getEffectiveParentStyle() {
        if (parentStyle != null) {
            return parentStyle;
        }
        else {
            Stylable parent = stylable.getParent();
            while (parent != null) {
                if (parent.getStyle() != null) {
                    return parent.getStyle();
                }
                parent = parent.getParent();
            }
            return getDefaultStyle(project);
        }
    }

    public PrintStyle getParentStyle() {
        return parentStyle;
    }

    /**
     * Keeps the stored "parentStyle" id in step with the field; passing null removes it and falls
     * back to the ancestor walk.
     */
    public void setParentStyle(PrintStyle parent) {
        parentStyle = parent;
        if (parentStyle != null) {
            data.put("parentStyle", parent.getId());
        }
        else {
            data.remove("parentStyle");
        }
    }

    public Stylable getStylable() {
        return stylable;
    }

    public Font getFont(String name, boolean allow) {
        // Defers to the effective parent only when allow is true and super.getFont gives null;
        // with allow false, a missing font returns null.
        Font font = super.getFont(name, allow);
        if (font == null && allow) {
            return getEffectiveParentStyle().getFont(name, allow);
        }
        return font;
    }

    Font getFontIgnoringCurrent(String name) {
        // With a "template" entry, the playbook template answers directly; otherwise the parent is
        // asked. Either way, this style's own font is not consulted.
        if (data.getString("template") != null) {
            return getPlaybookTemplate().getFont(name, null);
        }
        else {
            return getEffectiveParentStyle().getFont(name, true);
        }
    }

    public Color getColor(String name, boolean allow) {
        Color color = super.getColor(name, allow);
        if (color == null && allow) {
            return getEffectiveParentStyle().getColor(name, allow);
        }
        return color;
    }

    Color getColorIgnoringCurrent(String name) {
        if (data.getString("template") != null) {
            return getPlaybookTemplate().getColor(name);
        }
        else {
            return getEffectiveParentStyle().getColor(name, true);
        }
    }
}
