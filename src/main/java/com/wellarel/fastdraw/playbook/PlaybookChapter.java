/*
 * A chapter holds an ordered list of sections, each a list of plays, along with a title, an opened
 * flag, a uuid and an optional print style. Playbook creates chapters from storage by reflection
 * through the (DataTree, Playbook, Project) constructor. load accepts either a flat "plays" array
 * of play uuids, turned into one section, or a "sections" array naming one subtree per section;
 * save always writes the sections form. loadCommon and saveCommon handle title, uuid and style and
 * are protected so that subclasses can reuse them.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PrintStyle;
import com.wellarel.fastdraw.print.Stylable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlaybookChapter implements Stylable, Iterable<PlaybookSection> {
	protected static final String TITLE        = "title";
	protected static final String OPENED       = "opened";
    protected static final String PLAYS        = "plays";
    protected static final String STYLE        = "styleId";
    protected static final String SECTIONS     = "sections";

	private ArrayList<PlaybookSection> sections = new ArrayList<PlaybookSection>();
	private String title        				= "";
    /**
     * Random at construction; load replaces it with the tree node's name, which Playbook.save uses
     * as the subtree key.
     */
    private String uuid;
    protected PrintStyle style					= null;
    private String styleId						= null;
	private boolean opened 						= true;
	private Playbook playbook;

	public PlaybookChapter (Playbook pb) {
		this.playbook = pb;
        uuid = UUID.randomUUID().toString();
    }

	public PlaybookChapter (String title, Playbook pb) {
		this(pb);
		setTitle(title);
	}

    public PlaybookChapter (DataTree dt, Playbook pb, com.wellarel.fastdraw.Project project) {
		this(pb);
		load(dt, project);
	}

	public Iterator<PlaybookSection> iterator () {
		return getSections().iterator();
	}

	public void setTitle (String newTitle) {
		this.title = newTitle;
	}

	public String getTitle () {
		return title;
	}

	/**
	 * Identity equality, so contains, indexOf and remove in Playbook match only the same instance,
	 * even when two chapters share a title.
	 */
	public boolean equals (Object obj) {
		return obj == this;
	}

	public String toString () {
		return getTitle();
	}

	public List<PlaybookSection> getSections () {
		return sections;
	}

    /**
     * Unlike Playbook.getStyle this has no default fallback and returns null when no style id is
     * stored.
     */
    public PrintStyle getStyle () {
        if(style == null && styleId != null)
            style = PrintStyle.getStyle(styleId, this, getPlaybook().getProject());
        return style;
    }

    public void setStyle (PrintStyle style) {
        // Marks the project dirty only when a different object is set, and needs a non-null
        // playbook to reach the project.
        if(style != this.style) playbook.getProject().setDirty(true);
        this.style = style;
        styleId = style == null ? null : style.getId();
    }

    public String getStyleId () {
        return styleId;
    }

	public Playbook getPlaybook () {
		return this.playbook;
	}

	public Playbook getParent () {
		return getPlaybook();
	}

	public void setPlaybook (Playbook pb) {
		this.playbook = pb;
	}

	public String getType () {
		return "Chapter";
	}

    /**
     * Sets the back-reference to this chapter before inserting; set and remove below leave it
     * unchanged.
     */
    public void add (int index, PlaybookSection element) {
        element.setChapter(this);
        sections.add(index, element);
	}

    public boolean add (PlaybookSection o) {
        o.setChapter(this);
        return sections.add(o);
	}

    public void clear () {
        sections.clear();
	}

    public boolean contains (Object elem) {
        return sections.contains(elem);
	}

    public PlaybookSection get (int index) {
        return sections.get(index);
	}

    public int indexOf (Object elem) {
        return sections.indexOf(elem);
	}

    public boolean isEmpty () {
        return sections.isEmpty();
	}

    public PlaybookSection remove (int index) {
        return sections.remove(index);
	}

    public boolean remove (Object elem) {
        return sections.remove(elem);
	}

    public Object[] toArray () {
        return sections.toArray();
	}

    public int size () {
        return sections.size();
    }

    public PlaybookSection set (int index, PlaybookSection element) {
        return sections.set(index, element);
    }

    /**
     * The flat "plays" array becomes one section and is removed from the tree, so the next save
     * writes it as a section subtree.
     */
    private void load (DataTree dt, com.wellarel.fastdraw.Project project) {
        loadCommon(dt, project);
        opened = dt.getBoolean(OPENED, true);

        String[] plays = dt.getStringArray(PLAYS);

        if(plays != null) {
            dt.remove(PLAYS);
            PlaybookSection section = new PlaybookSection(this);

            for(String uuid : plays) {
                // Uuids not found in the project are dropped without notice.
                Play play = project.getPlayByUUID(uuid);

                if(play != null) section.add(play);
            }

            sections.add(section);
        }

        // Sections from the "sections" array are appended after any section built from "plays".
        String[] storedSections = dt.getStringArray(SECTIONS);

        if(storedSections != null) {
            sections.ensureCapacity(storedSections.length);

            for(String key : storedSections)
                sections.add(new PlaybookSection(this, dt.getDataTree(key), project));
        }
    }

    protected void loadCommon (DataTree dt, com.wellarel.fastdraw.Project project) {
        uuid = dt.getName();
        setTitle(dt.getString(TITLE, ""));
        // A null or blank id leaves style unresolved, but the raw id is kept and written back by
        // saveCommon.
        styleId = dt.getString(STYLE);
        if(styleId != null && !styleId.equals("")) style = PrintStyle.getStyle(styleId, this, project);
    }

	public void save(DataTree dt) {
        saveCommon(dt);
        dt.put(OPENED, opened);

        String[] keys = new String[sections.size()];

        for(int i = 0; i < sections.size(); i++) {
            String key = sections.get(i).getUuid();
            keys[i] = key;
            DataTree dtSection = dt.putDataTree(key);
            sections.get(i).save(dtSection);
        }

        dt.put(SECTIONS, keys);
	}

    /**
     * The resolved style wins, then the stored id; with neither the key is removed so an older
     * style id does not stay in the tree.
     */
    protected void saveCommon (DataTree dt) {
        dt.put(TITLE, getTitle());

        if(style != null) {
            style.update();
            dt.put(STYLE, style.getId());
        }
        else if(styleId != null) dt.put(STYLE, styleId);
        else dt.remove(STYLE);
    }

    public boolean isOpened () {
        return opened;
    }

    public void setOpened (boolean opened) {
        this.opened = opened;
    }

    public String getUuid () {
        return uuid;
    }
}
