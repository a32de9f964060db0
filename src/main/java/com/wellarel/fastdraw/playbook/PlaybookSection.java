/*
 * Holds the ordered plays of one chapter section, together with an optional print style and an
 * open/closed flag. Sections are persisted into a DataTree node whose name is the section uuid;
 * plays are stored as their UUIDs and resolved back through the chapter's playbook project on
 * load, dropping any that no longer exist. The style is kept both as an object and as an id, so an
 * id that cannot be resolved at load time is still saved and retried later in getStyle. Its title
 * is its 1-based position within the chapter.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PrintStyle;
import com.wellarel.fastdraw.print.Stylable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

public class PlaybookSection implements Stylable, Iterable<Play> {

    private static final String PLAYS = "plays";
    private static final String STYLE = "styleId";
    private static final String OPENED = "opened";
    private ArrayList<Play> plays = new ArrayList<>();
    /**
     * Random for a new section; after load, it is the DataTree node name, and save does not write
     * it.
     */
    private String uuid;
    private PrintStyle style;
    /**
     * Kept beside style so an id that did not resolve still round-trips through save and is
     * retried by getStyle.
     */
    private String styleId;
    private PlaybookChapter chapter;
    private boolean opened = true;

    public PlaybookSection(PlaybookChapter chapter) {
        this.chapter = chapter;
        uuid = UUID.randomUUID().toString();
    }

    public PlaybookSection(PlaybookChapter chapter, DataTree tree, Project project) {
        this.chapter = chapter;
        load(tree, project);
    }

    @Override
    public Iterator<Play> iterator() {
        return plays.iterator();
    }

    public void save(DataTree tree) {
        // store play uuids instead of names
        if (style != null) {
            // The key is removed when there is no style id, so a style cleared since the last save
            // does not linger.
            tree.put(STYLE, style.getId());
        } else if (styleId != null) {
            // Used when the style never resolved, so its id is not lost.
            tree.put(STYLE, styleId);
        } else {
            tree.remove(STYLE);
        }
        tree.put(OPENED, Boolean.valueOf(opened));
        // Plays are stored in section order, one UUID per entry.
        String _plays[] = new String[size()];
        for (int i = 0; i < size(); i++) {
            _plays[i] = get(i).getUUID();
        }
        tree.put(PLAYS, _plays);

    }

    public void load(DataTree tree, Project project) {
        uuid = tree.getName();
        // Resolution may yield null here; styleId stays set so getStyle can try again later.
        styleId = tree.getString(STYLE, null);
        if (styleId != null) {
            style = PrintStyle.getStyle(styleId, this, project);
        }
        // Sections saved without the flag load as opened.
        opened = tree.getBoolean(OPENED, Boolean.valueOf(true));
        final String _plays[] = tree.getStringArray(PLAYS);
        if (_plays != null) {
            plays.ensureCapacity(_plays.length);
            for (String uuid : _plays) {
                // Plays are looked up through the chapter's playbook project, not the project
                // argument, which is only used for the style; unknown UUIDs are skipped without
                // error.
                Play play = chapter.getPlaybook().getProject().getPlayByUUID(uuid);
                if (play != null) {
                    add(play);
                }
            }
        }

    }

    public ArrayList<Play> getPlays() {
        // Returns the live list, so callers' changes alter the section directly.
        return plays;
    }

    @Override
    public PrintStyle getStyle() {
        if (style == null && styleId != null) {
            // if we were unable to resolve styleId in load(), try again.
            style = PrintStyle.getStyle(styleId, this, getParent().getPlaybook().getProject());
        }
        return style;
    }

    @Override
    public void setStyle(PrintStyle style) {
        // Only a change of style reference marks the project dirty; styleId always follows the new
        // style, or becomes null when it is cleared.
        if (style != this.style) {
            chapter.getPlaybook().getProject().setDirty(true);
        }
        this.style = style;
        this.styleId = (style == null) ? null : style.getId();
    }

    public String getStyleId() {
        return styleId;
    }

    public PlaybookChapter getChapter() {
        return chapter;
    }

    @Override
    public PlaybookChapter getParent() {
        return chapter;
    }

    public void setChapter(PlaybookChapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public String getType() {
        return "Section";
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // 1-based position in the chapter, for example "3" for the third section; a section
        // missing from the list gets "0".
        return Integer.toString(chapter.getSections().indexOf(this) + 1);
    }

    @Override
    public String getTitle() {
        return toString();
    }

    public boolean add(Play play) {
        // Duplicates are allowed, since this delegates straight to the list.
        return plays.add(play);
    }

    public void add(int index, Play play) {
        plays.add(index, play);
    }

    public boolean addAll(Collection<? extends Play> play) {
        return plays.addAll(play);
    }

    public boolean addAll(int index, Collection<? extends Play> play) {
        return plays.addAll(index, play);
    }

    public void clear() {
        plays.clear();
    }

    public boolean contains(Play play) {
        return plays.contains(play);
    }

    public Play get(int index) {
        return plays.get(index);
    }

    public boolean isEmpty() {
        return plays.isEmpty();
    }

    public Play remove(int index) {
        return plays.remove(index);
    }

    public boolean remove(Play play) {
        return plays.remove(play);
    }

    public Play set(int index, Play play) {
        return plays.set(index, play);
    }

    public int size() {
        return plays.size();
    }
}
