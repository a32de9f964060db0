/*
 * Keeps a hierarchical, typed key–value store in which a dotted name such as "a.b.c" walks through
 * nested DataTree nodes to a leaf Item, creating missing intermediate nodes on put and yielding
 * null or a default on lookup. Each node holds its children in one map keyed by short name, with
 * Items and sub trees side by side, plus a parent link used for full names, event bubbling and
 * walking up. Deleting is soft: an Item keeps a delete flag, is hidden from get, size and
 * iteration, and is only dropped by removeDeletedItems. Copy, merge and archive helpers walk a
 * source tree recursively, and write/read convert the tree to a binary stream of tagged records
 * bracketed by start and end markers.
 */
package com.wellarel.commons.datatree;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class DataTree implements Iterable<Object> {

    /**
     * First int of every serialized stream; read rejects any input whose first int differs.
     */
    public static final int MAGIC_NUMBER = -634772498;
    /**
     * Path separator in names given to put, get and putDataTree; setName refuses node names that
     * contain it.
     */
    public static final char DOT = '.';
    /**
     * Short name of this node; a tree made by the no-arg constructor has the empty name, which
     * getFullName skips.
     */
    String name = "";
    DataTree parent = null;
    /**
     * Direct children keyed by short name; each value is either an Item leaf or a sub DataTree, so
     * one key holds one or the other.
     */
    HashMap<String,Object> node = new HashMap<String, Object>();

    /**
     * Swing's listener list stores entries as alternating class/listener pairs.
     */
    EventListenerList listenerList = new EventListenerList();

    public void addListDataListener(DataTreeChangedListener x) {
        listenerList.add(DataTreeChangedListener.class, x);
    }

    public void removeListDataListener(DataTreeChangedListener x) {
        listenerList.remove(DataTreeChangedListener.class, x);
    }

    /**
     * Notifies this node's listeners, then recurses to each ancestor, so a listener on the root
     * hears about a change anywhere below it; each level builds its own event with itself as
     * source.
     */
    void fireContentsChanged(Item item) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DataTreeChangedListener.class) {

                    ((DataTreeChangedListener) listeners[i + 1]).dataTreeChanged(new DataTreeChangedEvent(this,item));

            }
        }
        if (parent!=null) parent.fireContentsChanged(item);
    }


    /**
     * Equality uses the name and the child map only; parent and listeners are ignored, so a
     * detached tree can equal an attached one with equal maps.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataTree dataTree = (DataTree) o;

        if (name != null ? !name.equals(dataTree.name) : dataTree.name != null) return false;
        return !(node != null ? !node.equals(dataTree.node) : dataTree.node != null);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, keeping hashCode consistent with it.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (node != null ? node.hashCode() : 0);
        return result;
    }

    /**
     * Dispatches on the runtime type to the matching typed overload; an Item is stored as given
     * rather than wrapped, and any other type throws UnsupportedOperationException naming the key
     * and class.
     */
    public synchronized void put(String name,Object data) {
        if (data instanceof Date) put(name,(Date) data);
        else if (data instanceof String[]) put(name, (String[]) data);
        else if (data instanceof String) put(name, (String) data);
        else if (data instanceof Boolean) put(name, (Boolean) data);
        else if (data instanceof Byte) put(name, (Byte) data);
        else if (data instanceof Character) put(name,(Character) data);
        else if (data instanceof Short) put(name, (Short) data);
        else if (data instanceof Integer) put(name, (Integer) data);
        else if (data instanceof Integer[]) put(name, (Integer[]) data);
        else if (data instanceof Long) put(name, (Long) data);
        else if (data instanceof Float) put(name, (Float) data);
        else if (data instanceof Double) put(name, (Double) data);
        else if (data instanceof Image) put(name, (Image) data);
        else if (data instanceof byte[]) put(name, (byte[]) data);
        else if (data instanceof Item) put(name, (Item) data);
        else throw new UnsupportedOperationException(name+": "+data.getClass().getName());
    }

    /**
     * Each typed overload wraps the value in a new Item and routes it through the private
     * path-walking put.
     */
    public synchronized void put(String name,String data) {
        put(name, new Item(data));
    }

    public synchronized void put(String name,String[] data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Boolean data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Byte data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Character data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Short data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Integer data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Integer[] data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Long data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Float data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Double data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Date data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,Image data) {
        put(name,new Item(data));
    }

    public synchronized void put(String name,byte[] data) {
        put(name,new Item(data));
    }


    /**
     * Walks the dotted path one segment per call: the part before the first dot selects or creates
     * a child tree and the rest recurses into it, until a name without dots is reached. A null
     * Item stops there and returns the tree reached, which putDataTree relies on; otherwise the
     * stored Item is returned.
     */
    private synchronized Object put(String name,Item data) {
        int dot = name.indexOf(DOT);
        // Example: ".a.b" becomes "a.b"; "a..b" reaches the child a as ".b" and becomes "b" there.
        if (dot==0) return put(name.substring(1),data); // skip leading dots
        if (dot<0) {
            // Reached by putDataTree's sentinel segment: nothing is stored and the current tree is
            // the result.
            if (data==null) return this;
            data.name = name;
            Item old = (Item) node.get(name);
            // An existing Item is updated in place rather than replaced, so any holder of it sees
            // the new type, value, timestamp and delete flag; an equal value returns early without
            // touching the archive flag or firing an event.
            if (old!=null) {
                if (old.equals(data)) return old;
                old.type = data.type;
                old.data = data.data;
                old.timestamp = data.timestamp;
                old.delete = data.delete;
                // A real change, like a new Item, is flagged for archiving so copyFromArchive
                // picks it up.
                old.archive = true;
                fireContentsChanged(old);
                return old;
            }
            // A new Item is adopted: its parent becomes this node and it is keyed by its short
            // name.
            data.parent = this;
            data.archive = true;
            node.put(name,data);
            fireContentsChanged(data);
            return data;
        }
        String subName = name.substring(0,dot);
        String rest = name.substring(dot+1);
        Object tree = node.get(subName);
        // A missing segment, or one currently holding an Item, is replaced by a fresh empty
        // subtree; creating it fires no change event.
        if (!(tree instanceof DataTree)) {
            tree = new DataTree();
            ((DataTree)tree).name = subName;
            ((DataTree)tree).parent = this;
            node.put(subName,tree);
        }
        return ((DataTree)tree).put(rest,data);
    }

    /**
     * Creates it if it does not exist.
     */
    public synchronized DataTree putDataTree(String name) {
        // Appends the sentinel segment "null" with a null Item so put creates every missing tree
        // on the path and returns the last one. Example: putDataTree("a.b") runs put("a.b.null"),
        // reaching tree a, then b, where "null" hits the null-Item branch and returns b; an
        // existing a or b is reused.
        return (DataTree) put(name+DOT+"null",(Item)null);
    }

    /**
     * Overwrites it no matter if it exists already.
     * Overwrite means destructively replacing.
     */
    public synchronized DataTree putDataTree(DataTree data) {
        // The name must be non-empty because it becomes this node's map key.
        if (data.getName()==null || data.getName().length()<1) throw new IllegalStateException("subTree name length must be > 0");
        // Detaching from the old parent first keeps the tree in one map only; a child of the same
        // name here is replaced, and no change event fires.
        if (data.parent != null) {
            data.parent.node.remove(data.getName());
        }
        data.parent = this;
        node.put(data.getName(), data);
        return data;
    }

    /**
     * Each getter resolves the path through get and casts the Item's data; a missing path, a
     * deleted Item, a sub tree, a value of another type or an Item in a middle segment all end in
     * a caught exception, giving null here or the default in the two-argument forms.
     */
    public String getString(String name) {
        try { return (String) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public String getString(String name, String defaultValue) {
        try { return (String) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public String[] getStringArray(String name) {
        try { return (String[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public String[] getStringArray(String name, String[] defaultValue) {
        try { return (String[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Integer[] getIntegerArray(String name) {
        try { return (Integer[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Integer[] getIntegerArray(String name, Integer[] defaultValue) {
        try { return (Integer[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Boolean getBoolean(String name) {
        try { return (Boolean) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        try { return (Boolean) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Byte getByte(String name) {
        try { return (Byte) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Byte getByte(String name, Byte defaultValue) {
        try { return (Byte) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Character getCharacter(String name) {
        try { return (Character) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Character getCharacter(String name, Character defaultValue) {
        try { return (Character) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Short getShort(String name) {
        try { return (Short) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Short getShort(String name, Short defaultValue) {
        try { return (Short) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Integer getInteger(String name) {
        try { return (Integer) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Integer getInteger(String name, Integer defaultValue) {
        try { return (Integer) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Long getLong(String name) {
        try { return (Long) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Long getLong(String name, Long defaultValue) {
        try { return (Long) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Float getFloat(String name) {
        try { return (Float) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Float getFloat(String name, Float defaultValue) {
        try { return (Float) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Double getDouble(String name) {
        try { return (Double) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Double getDouble(String name, Double defaultValue) {
        try { return (Double) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Date getDate(String name) {
        try { return (Date) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Date getDate(String name, Date defaultValue) {
        try { return (Date) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public Image getImage(String name) {
        try { return (Image) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public Image getImage(String name, Image defaultValue) {
        try { return (Image) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    public byte[] getByteArray(String name) {
        try { return (byte[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return null;
    }

    public byte[] getByteArray(String name, byte[] defaultValue) {
        try { return (byte[]) ((Item) get(name)).data; }
        catch (Exception ignored) { }
        return defaultValue;
    }

    /**
     * Gives null when the path names an Item or nothing; unlike putDataTree, lookup never creates
     * trees.
     */
    public DataTree getDataTree(String name) {
        try { return (DataTree) get(name); }
        catch (Exception ignored) { }
        return null;
    }

    public Object get(String name) {
        return get(name, false);
    }

    /**
     * Splits at the first dot and descends one tree per call; with returnDeleted false a
     * soft-deleted leaf reads as null, while true exposes it.
     */
    public Object get(String name, boolean returnDeleted) {
        int dot = name.indexOf(DOT);
        if (dot<0) {
            Object data = node.get(name);
            if (data instanceof Item && ((Item)data).delete && !returnDeleted) return null;
            return data;
        }
        String subName = name.substring(0,dot);
        String rest = name.substring(dot+1);
        // A middle segment holding an Item makes this cast throw ClassCastException, which the
        // typed getters swallow.
        DataTree tree = (DataTree) node.get(subName);
        if (tree != null) return tree.get(rest, returnDeleted);
        return null;
    }

    /**
     * Create a full copy of a DataTree into this one.
     */
    public void copyFrom(DataTree dataTree) {
        // Uses the source's iterator, so its deleted Items are skipped; each Item is cloned under
        // its short name and each sub tree is created or reused here and filled recursively.
        // Because put flags new or changed Items for archiving, copies that alter this tree are
        // flagged too.
        for (Object o : dataTree) {
            if (o instanceof Item) {
                Item item = (Item) o;
                put(item.getName(),new Item(item)); // copy
            }
            if (o instanceof DataTree) {
                putDataTree(((DataTree) o).getName()).copyFrom((DataTree)o);
            }
        }
    }

    /**
     * Copy the Items of a DataTree with a timestamp at or after the given time into this one.
     */
    public void copyFromAfter(DataTree dataTree,long time) {
        // Example with time 1000: Items stamped 1000 or 1500 are copied, one stamped 999 is not;
        // sub trees are created here even when nothing in them qualifies.
        for (Object o : dataTree) {
            if (o instanceof Item) {
                Item item = (Item) o;
                if (item.timestamp >= time) put(item.getName(),new Item(item)); // copy
            }
            if (o instanceof DataTree) {
                putDataTree(((DataTree) o).getName()).copyFromAfter((DataTree)o, time);
            }
        }
    }

    /**
     * Copy the Items of a DataTree with a timestamp before the given time into this one.
     */
    public void copyFromBefore(DataTree dataTree,long time) {
        // Complement of copyFromAfter: for the same time, each non-deleted Item qualifies for
        // exactly one of the two. Empty sub trees are still created.
        for (Object o : dataTree) {
            if (o instanceof Item) {
                Item item = (Item) o;
                if (item.timestamp < time) put(item.getName(),new Item(item)); // copy
            }
            if (o instanceof DataTree) {
                putDataTree(((DataTree) o).getName()).copyFromBefore((DataTree)o, time);
            }
        }
    }

    /**
     * Create a full copy of 'all archived' DataTrees from the incoming dataTree.
     */
    public void copyFromArchive(DataTree dataTree) {
        for (Object o : dataTree) {
            if (o instanceof Item) {
                Item item = (Item) o;
                // Only Items whose archive flag is set are cloned.
                if (item.archive) put(item.getName(),new Item(item));
            }
            if (o instanceof DataTree) {
                DataTree tree = putDataTree(((DataTree) o).getName());
                tree.copyFromArchive((DataTree)o);
                // A sub tree left with no entries at all, deleted ones included, is dropped again
                // so archiving adds no empty branches; a tree that already had content stays.
                if (tree.node.size()==0) node.remove(tree.getName());
            }
        }
    }

    /**
     * Marks or unmarks all non-deleted items for archiving.
     */
    public void markAllToArchive(boolean newState) {
        // The iterator skips deleted Items, so their flag is left as it was.
        for (Object o : this) {
            if (o instanceof Item) ((Item) o).archive = newState;
            if (o instanceof DataTree) {
                ((DataTree) o).markAllToArchive(newState);
            }
        }
    }

    /**
     * Sets all Items to a specified time stamp.
     */
    public void markAllToTimestamp(long time) {
        // Deleted Items are skipped and keep their timestamp; fields are set directly, so no
        // change events fire.
        for (Object o : this) {
            if (o instanceof Item) ((Item) o).timestamp = time;
            if (o instanceof DataTree) {
                ((DataTree) o).markAllToTimestamp(time);
            }
        }
    }

    /**
     * Merges the DataTree, uses timestamp for overwrites.
     */
    public void mergeFrom(DataTree dataTree) {
        // Item names are short, so get looks only in this tree's own map. A missing or
        // soft-deleted local Item is always overwritten; otherwise the incoming one wins only if
        // strictly newer. Example: local stamp 100 is replaced by incoming 200, but kept against
        // incoming 100. A local sub tree under the same name is left alone.
        for (Object o : dataTree) {
            if (o instanceof Item) {
                Item item = (Item) o;
                Object old = get(item.getName());
                if (old==null) put(item.getName(),new Item(item)); // copy
                else if (old instanceof Item) {
                    if (item.getTimestamp()>((Item)old).getTimestamp()) put(item.getName(), new Item(item));
                }
            }
            if (o instanceof DataTree) {
                putDataTree(((DataTree) o).getName()).mergeFrom((DataTree)o);
            }
        }
    }

    /**
     * Names from the root down to this tree, joined by dots.
     */
    public String getFullName() {
        // Starts from this name and prepends each ancestor that has a non-empty name plus a dot;
        // unnamed ancestors add nothing. Example: root "" then "a" then "b" gives "a.b".
        StringBuilder sb = new StringBuilder(name);
        DataTree p = parent;
        while (p!=null) {
            if (p.name.length()>0) {
                sb.insert(0, DOT);
                sb.insert(0, p.name);
            }
            p = p.parent;
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // A dot would be read as a path separator by put and get, so it is refused.
        if (name.indexOf(DOT)!=-1) throw new IllegalArgumentException("name must not contain '.' : "+name);
        this.name = name;
    }

    public boolean isRoot() {
        return parent==null;
    }

    public DataTree getParent() {
        return parent;
    }

    public DataTree getRoot() {
        // Follows parent links until a node without one.
        DataTree p = this;
        while (p.getParent()!=null) p = p.getParent();
        return p;
    }

    @Override
    public String toString() {
        return getName();
    }

    public StringBuilder toStringBuilder(StringBuilder builder) {
        // Writes a bracketed full-name header, this node's Items, then each sub tree recursively,
        // so every tree's Items sit under its own header; deleted Items appear too since the map
        // is read directly.
        builder.append('[').append(getFullName()).append("]\n");
        for (Object o : node.values()) {
            if (o instanceof Item) ((Item) o).toStringBuilder(builder);
        }
        for (Object o : node.values()) {
            if (o instanceof DataTree) ((DataTree)o).toStringBuilder(builder);
        }
        return builder;
    }

    /**
     * True if there are no direct children apart from items marked as deleted.
     */
    public boolean isEmpty() {
        return size()==0;
    }

    /**
     * Number of direct children (items and sub DataTrees), not counting items marked as deleted.
     */
    public int size() {
        // Sub trees always count, even empty ones; only Items flagged deleted are skipped.
        int size = 0;
        for (Object o : node.values()) {
            if (o instanceof Item) {
                if (((Item)o).delete) continue;
            }
            size++;
        }
        return size;
    }

    /**
     * Number of items whether they are marked as deleted or not.
     */
    public int sizeIncludingDeletions() {
        return node.size();
    }

    /**
     * Set by writeDataTree to the bytes from after this tree's start marker through its end
     * marker, and by read from the drop in available() over the same span.
     */
    int dataSize; // approx. size on disk of the data

	/**
	 * Iterates a snapshot of the children with deleted Items filtered out, so putting into this
	 * tree while looping does not disturb the iteration.
	 */
	@Override
	public Iterator<Object> iterator() {
        ArrayList<Object> list = new ArrayList<Object>(node.values());
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof Item) {
                if (((Item)obj).delete) it.remove();
            }
        }
		final Iterator<Object> iterator = list.iterator();

		return new Iterator<Object>() {
            // Remembers the element last returned so remove can act on it.
            Object last = null;
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Object next() {
                return last = iterator.next();
			}

			@Override
			public void remove() {
                // Removal is soft for Items: they are flagged deleted and stay in the map; for a
                // sub tree only the snapshot entry goes and the tree stays in this node.
                if (last instanceof Item) ((Item)last).markDeleted();
                iterator.remove();
			}
		};
	}


    // I/O

    public synchronized void write(File file) throws IOException {
        // Buffered file stream carrying the same format toBytes produces.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        write(dos);
        dos.close();
    }

    /**
     * Header: magic int, version 2, write time as a long, four zero longs, then the tree records
     * and a -100 short marking the end. One StringDirectory spans the whole write, so reading must
     * use one over the same stream and read strings in the same order.
     */
    public synchronized void write(DataOutputStream dos) throws IOException {
        StringDirectory stringDirectory = new StringDirectory(dos);
        dos.writeInt(MAGIC_NUMBER); // magic number
        dos.writeInt(2); // version
        dos.writeLong(System.currentTimeMillis()); // timestamp
        dos.writeLong(0); // not used
        dos.writeLong(0); // not used
        dos.writeLong(0); // not used
        dos.writeLong(0); // not used
        writeDataTree(dos, stringDirectory);
        dos.writeShort(-100); // end of file
    }

    /**
     * Record layout: short 0, the tree name, each Item as type short, timestamp long, flag byte,
     * name and typed payload, then each sub tree the same way, then short -1. Items precede sub
     * trees so the reader files them under the current tree before descending.
     */
    private synchronized void writeDataTree(DataOutputStream dos, StringDirectory stringDirectory) throws IOException {
        dos.writeShort(0); // start of a DataTree
        int pos = dos.size();
        stringDirectory.writeString(name);
        for (Object x : node.values()) {
            if (x instanceof Item) {
                Item item = (Item) x;
                dos.writeShort(item.type);
                dos.writeLong(item.timestamp);
                // Flag byte: value 1 is archive, 2 is delete; an archived, deleted Item writes 3.
                dos.writeByte((item.archive?1:0) + (item.delete?2:0));
                stringDirectory.writeString(item.name);
                if (item.data == null) System.out.println("null data for "+item.getFullName());
                // Type codes 1 to 14 pick the payload encoding and must match the switch in read;
                // code 10 has no encoding and aborts the write.
                switch (item.type) {
                    case 1: // string
                        stringDirectory.writeString((String) item.data);
                        break;
                    case 2: // byte
                        dos.writeByte((Byte) item.data);
                        break;
                    case 3: // char
                        dos.writeChar((Character) item.data);
                        break;
                    case 4: // short
                        dos.writeShort((Short) item.data);
                        break;
                    case 5: // integer
                        dos.writeInt((Integer) item.data);
                        break;
                    case 6: // long
                        dos.writeLong((Long) item.data);
                        break;
                    case 7: // float
                        dos.writeFloat((Float) item.data);
                        break;
                    case 8: // double
                        dos.writeDouble((Double) item.data);
                        break;
                    case 9: // date
                        dos.writeLong(((Date) item.data).getTime());
                        break;
                    case 10: // image
                        throw new UnsupportedEncodingException();
                    case 11: // byte array
                        // Byte and array payloads carry a leading int count so the reader knows
                        // how many elements follow.
                        dos.writeInt(((byte[]) item.data).length);
                        dos.write(((byte[]) item.data));
                        break;
                    case 12: // boolean
                        dos.writeBoolean((Boolean) item.data);
                        break;
                    case 13: { // string array
                        String[] strings = (String[]) item.data;
                        dos.writeInt(strings.length);
                        for (String string : strings)
                            stringDirectory.writeString(string);
                        break;
                    }
                    case 14: { // integer array
                        Integer[] data = (Integer[]) item.data;
                        dos.writeInt(data.length);
                        for (Integer o : data)
                            dos.writeInt(o);
                        break;
                    }
                    default:
                        throw new UnsupportedOperationException("Unknown data type " + item.type);
                }
            }
        }
        for (Object x : node.values()) {
            if (x instanceof DataTree) {
                ((DataTree) x).writeDataTree(dos, stringDirectory);
            }
        }
        dos.writeShort(-1); // end of a DataTree
        dataSize = dos.size()-pos;
    }

    /**
     * Closes the file whether reading succeeds or fails; a close failure is ignored so the read's
     * own exception propagates.
     */
    public static DataTree read(File file) throws IOException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return read(dis);
        } finally {
            try { dis.close(); } catch (Exception ignored) { }
        }
    }

    public static DataTree read(DataInputStream dis) throws IOException {
        StringDirectory stringDirectory = new StringDirectory(dis);
        int magic = dis.readInt();
        if (magic != MAGIC_NUMBER) throw new IOException("Incorrect File type");
        int version = dis.readInt();
        // Versions up to 2 are parsed with the same layout; the write time and four spare longs
        // that follow are skipped.
        if (version > 2) throw new IOException("Incorrect version number: " + version);
        dis.readLong();
        dis.readLong();
        dis.readLong();
        dis.readLong();
        dis.readLong();
        DataTree rootDataTree = new DataTree();
        // Current tree while parsing: start markers move it down via putDataTree, end markers back
        // to the parent.
        DataTree dataTree = rootDataTree;
        for (; ; ) {
            short type = dis.readShort();

            if (type == -100) break; // end of file

            if (type == 0) { // start of a DataTree
                int pos = dis.available();
                String name = stringDirectory.readString();
                // The outermost record carries the written root's name; an empty name resolves
                // through putDataTree to rootDataTree itself, while a non-empty one such as "cfg"
                // becomes a child of the fresh root.
                dataTree = dataTree.putDataTree(name);
                dataTree.dataSize = pos;
                continue;
            }

            if (type == -1) { // end of a DataTree
                dataTree.dataSize-=dis.available();
                dataTree = dataTree.getParent();
                continue;
            }

            // Anything other than a marker must be an Item type code; an unknown code aborts the
            // whole read.
            if (type < 1 || type > 14) throw new UnsupportedOperationException("Unknown data type " + type);

            long timestamp = dis.readLong();
            byte flags = dis.readByte();
            // Decodes the flag byte written by writeDataTree.
            boolean archive = (flags&1)>0;
            boolean delete = (flags&2)>0;
            String name = stringDirectory.readString();

            Object obj = null;
            switch (type) {
                case 1: // string
                    obj = stringDirectory.readString();
                    break;
                case 2: // byte
                    obj = dis.readByte();
                    break;
                case 3: // char
                    obj = dis.readChar();
                    break;
                case 4: // short
                    obj = dis.readShort();
                    break;
                case 5: // integer
                    obj = dis.readInt();
                    break;
                case 6: // long
                    obj = dis.readLong();
                    break;
                case 7: // float
                    obj = dis.readFloat();
                    break;
                case 8: // double
                    obj = dis.readDouble();
                    break;
                case 9: // date
                    obj = new Date(dis.readLong());
                    break;
                case 10: // image
                    throw new UnsupportedEncodingException();
                case 11: // byte array
                    byte[] data = readByteArray(dis, dis.readInt());
                    obj = data;
                    break;
                case 12: // boolean
                    obj = dis.readBoolean();
                    break;
                case 13: // string array
                    int length = checkLength(dis.readInt());
                    // Initial capacity is capped at 1024 so a large declared count allocates
                    // nothing up front; the list grows only as strings are actually read, and a
                    // truncated stream ends in an exception.
                    ArrayList<String> stringList = new ArrayList<String>(Math.min(length, 1024));
                    for (int i = 0; i < length; i++)
                        stringList.add(stringDirectory.readString());
                    obj = stringList.toArray(new String[stringList.size()]);
                    break;
                case 14: { // integer array
                    int integerlength = checkLength(dis.readInt());
                    ArrayList<Integer> integerList = new ArrayList<Integer>(Math.min(integerlength, 1024));
                    for (int i = 0; i < integerlength; i++)
                        integerList.add(dis.readInt());
                    obj = integerList.toArray(new Integer[integerList.size()]);
                    break;
                }
            }
            // Items go straight into the map without put, so no change events fire and the archive
            // and delete flags stay as read.
            Item item = new Item(obj, type, name, dataTree, timestamp,archive,delete);
            dataTree.node.put(name, item);
        }
        return rootDataTree;
    }

    /**
     * Refuses negative counts; zero is allowed and gives an empty array.
     */
    private static int checkLength(int length) throws IOException {
        if (length < 0) throw new IOException("Negative array length: " + length);
        return length;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, accepting short reads and throwing
     * EOFException if the stream ends first. Example: length 20000 with full reads takes 8192,
     * 8192, then 3616 bytes.
     */
    private static byte[] readByteArray(DataInputStream dis, int length) throws IOException {
        checkLength(length);
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) throw new EOFException();
            bos.write(buffer, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Serializes to memory in the format write uses; any failure, such as an image Item, gives
     * null instead of an exception.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            write(new DataOutputStream(os));
            return os.toByteArray();
        } catch (Exception e) {
            // fall through and return null
        } finally {
            try { os.close(); }
            catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Parses bytes made by toBytes; any failure, such as a wrong header or truncated data, gives
     * null.
     */
    public static DataTree read(byte[] buf) {
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(buf);
            return read(new DataInputStream(is));
        } catch (Exception e) {
            // fall through and return null
        } finally {
            try { is.close(); }
            catch (Exception ignored) { }
        }
        return null;
    }

    /**
     * Mark a specific Item for deletion.
     */
    public boolean remove(String key) {
        // Soft delete: the Item stays in the map, hidden from get, size and iteration, and is
        // still written with its delete flag until removeDeletedItems drops it. A missing key does
        // nothing, and a sub tree cannot be removed this way.
        Object o = get(key);
        if (o instanceof Item) {
            Item item = (Item) o;
            item.markDeleted();
        }
        if (o instanceof DataTree) {
            throw new UnsupportedOperationException("Cannot remove a DataTree, only Items can be removed!");
        }
        return false;
    }

    /**
     * Removes from this tree's own map at once: the key is not split at dots, and an Item, flagged
     * or not, or a sub tree is dropped.
     */
    public Object removePermanently(String key) {
        return node.remove(key);
    }

    /**
     * Permanently remove all Items, that have been marked for deletion, including those in sub DataTrees.
     */
    public void removeDeletedItems() {
        // Uses the live map iterator, unlike iterator(), so entries really leave the map; sub
        // trees are cleaned recursively but kept even if left empty.
        for (Iterator<Object> it = node.values().iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Item) {
                if (((Item)o).delete) it.remove();
            }
            if (o instanceof DataTree) {
                ((DataTree) o).removeDeletedItems();
            }
        }
    }
}
