/*
 * Persists user-saved stencils in the current project's data tree and rebuilds palette groups from
 * it. Under the saved_stencils subtree each group is a UUID-keyed child tree with a name and a
 * hide flag. Each stencil is a UUID-keyed child of its group with a name, a hide flag and a byte
 * blob. add encodes a stencil and publishes StencilAdded for the open palette, while
 * restoreSavedStencilsToPalette decodes every visible blob into icons. Groups are found by display
 * name, not by key.
 */
package com.wellarel.fastdraw.palette;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.layout.LeftSideLayout;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.stencil.Stencil;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import org.bushe.swing.event.EventBus;

public class SavedStencilManager {

    public final static String SAVED_STENCILS = "saved_stencils";
    public final static String NAME           = "name";
    public final static String HIDE           = "hide";
    public final static String DATA           = "data";

    public SavedStencilManager() {}

    /**
     * Reads Saved Stencils stored in the project to the palette.
     */
    public void restoreSavedStencilsToPalette(StencilPalette palette) throws IOException {
        // Entries that are not trees are skipped, and a hidden group is skipped along with all its
        // stencils.
        for (Iterator i1 = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS).iterator(); i1.hasNext();) {
            Object o = i1.next();
            if (!(o instanceof DataTree))
                continue;
            if (Boolean.TRUE.equals(((DataTree) o).getBoolean(HIDE)))
                continue;

            String name = ((DataTree) o).getString(NAME);
            StencilIconContainer container = new StencilIconContainer(name, new LeftSideLayout(0, 2, true));
            palette.add(container);

            // The group's own NAME and HIDE values are not trees, so only stencil entries get past
            // the instanceof check.
            for (Iterator<?> i = ((DataTree) o).iterator(); i.hasNext();) {
                o = i.next();
                if (!(o instanceof DataTree))
                    continue;
                if (Boolean.TRUE.equals(((DataTree) o).getBoolean(HIDE)))
                    continue;

                name = ((DataTree) o).getString(NAME);
                byte[] data = ((DataTree) o).getByteArray(DATA);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

                // retrieve stencil information
                dis.readByte(); // version does not matter here
                // Blob layout, matching add: a version byte (ignored), a short code choosing the
                // Stencil class, an int RGB colour, then the stencil's own fields.
                short stencilCode = dis.readShort();
                Stencil stencil = Stencil.constructStencil(stencilCode);

                int rgba = dis.readInt();
                // Zero means no colour was saved, so the stencil keeps its default.
                if (rgba != 0)
                    stencil.setColor(new Color(rgba));

                stencil.read(dis, stencilCode);

                container.add(new SavedStencilIcon(stencil, name, (DataTree) o));
            }
        }
    }

    /**
     * 
     * @param group Cannot be null, but can contain spaces
     * @param name Name of stencil, cannot be null, but can contain spaces
     * @param stencil Data of stencil to be stored
     * @throws IOException
     */
    public void add(String group, String name, Stencil stencil) throws IOException {
        // Fresh UUID keys mean that saving the same name twice makes two entries. getGroup creates
        // the group when no visible one has that name.
        DataTree dt = getGroup(group).putDataTree(UUID.randomUUID().toString());
        dt.put(NAME, name);
        dt.put(HIDE, Boolean.valueOf(false));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(1); // version
        dos.writeShort(stencil.getStencilCode());
        // A null colour is written as 0. This write order must match the reads in
        // restoreSavedStencilsToPalette.
        dos.writeInt(stencil.getColor() == null ? 0 : stencil.getColor().getRGB());
        stencil.write(dos);
        dt.put(DATA, baos.toByteArray());

        EventBus.publish(new StencilAdded(group, name, stencil, dt));
    }

    public DataTree addGroup(String group) {
        DataTree dt = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS).putDataTree(
                UUID.randomUUID().toString());
        dt.put(NAME, group);
        dt.put(HIDE, Boolean.valueOf(false));
        return dt;
    }

    /**
     * Returns the first visible group whose name equals group exactly, otherwise a new one. A
     * group hidden under that name never matches.
     */
    public DataTree getGroup(String group) {
        for (Iterator<?> i = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS).iterator(); i.hasNext();) {
            Object o = i.next();
            if (!(o instanceof DataTree))
                continue;
            if (Boolean.TRUE.equals(((DataTree) o).getBoolean(HIDE)))
                continue;
            if (group.equals(((DataTree) o).getString(NAME)))
                return (DataTree) o;
        }

        return addGroup(group);
    }

    /**
     * Sorted names of the visible groups; duplicates are kept because groups are keyed by UUID.
     */
    public Vector getGroupNames() {
        Vector groups = new Vector();
        for (Iterator<?> i = Project.getCurrent().getDatatree().putDataTree(SAVED_STENCILS).iterator(); i.hasNext();) {
            Object o = i.next();
            if (!(o instanceof DataTree))
                continue;
            if (Boolean.TRUE.equals(((DataTree) o).getBoolean(HIDE)))
                continue;
            groups.add(((DataTree) o).getString(NAME));
        }
        Collections.sort(groups);
        return groups;
    }

    /**
     * Published by add; its package-private fields are read directly by
     * StencilPalette.handleStencilAdded.
     */
    public static class StencilAdded {

        String    group;
        String    name;
        Stencil   stencil;
        DataTree  data;

        public StencilAdded(String group, String name, Stencil stencil, DataTree data) {
            this.data = data;
            this.group = group;
            this.name = name;
            this.stencil = stencil;
        }
    }

    /**
     * Empty event; StencilPalette invalidates and repaints when it arrives.
     */
    public static class StencilRemoved {}

}
