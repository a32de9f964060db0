/*
 * A playbook keeps an ordered list of chapters, each holding sections of plays, and reads and
 * writes itself through a DataTree. Construction resolves the project's default print style; load
 * then overwrites the scalar fields and builds chapters by reflection from the class name stored
 * with each one. It reads either a numbered layout (a chapterCount key plus keys "0", "1"…), which
 * it deletes from the tree, or the "chapters" array of chapter uuids. save writes only the
 * uuid-keyed form, so a loaded numbered layout is rewritten on the next save. copy rebuilds a
 * playbook inside another project and shares play and style maps so that each source play or style
 * maps to one target object.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.ui.GraphicsUtil;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.print.PrintStyle;
import com.wellarel.fastdraw.print.Stylable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Playbook implements Stylable, Iterable<PlaybookChapter>, Comparable<Playbook> {
    /**
     * Keys under which save and load store each field in the playbook's DataTree node.
     */
    private static final String TITLE = "title";
    private static final String CREATED = "created";
	private static final String MODIFIED = "modified";
    private static final String SEASON = "season";
    private static final String SORT = "sort";
    private static final String PATH = "path";
    /**
     * Only read by load, which removes it after converting the numbered chapters; save never
     * writes it.
     */
    private static final String CHAPTER_COUNT = "chapterCount";
    private static final String CHAPTER_TYPE = "chapterType";
    private static final String CHAPTERS = "chapters";
    private static final String STYLE = "styleId";
    private static final String DEFAULT_STYLE = "defaultStyle";

    private String title 			= "";
    private ArrayList<PlaybookChapter> chapters = new ArrayList<PlaybookChapter>();
    private Date created			= new Date();
    private Date modified			= new Date();
    /**
     * Random for a new playbook; load replaces it with the tree node's name and the copy
     * constructor with the source's uuid.
     */
    private String uuid				= UUID.randomUUID().toString();
    /**
     * Starts true, and setModified sets it true again on every change.
     */
    private boolean archive			= true;
    private int season;
    /**
     * Cached style object; setStyle keeps styleId in step, and getStyle re-resolves it lazily when
     * the cache is null.
     */
    private PrintStyle style;
    private String styleId;
	private int order		 		= 0;
	private String path				= "";
    private Project project;

    /**
     * The project must be non-null, because resolving the default style id reads the project's
     * "playbooks" tree.
     */
    public Playbook (Project project) {
        this.project = project;
        styleId = getDefaultStyleId(project);
        style = PrintStyle.getStyle(styleId, this, project);
    }

    /**
     * load runs after this(project), so stored values overwrite the defaults; the default style
     * resolved first is replaced by the stored one.
     */
    public Playbook (Project project, DataTree dt) {
        this(project);
        load(dt);
    }

    /** Copy ctor */
    protected Playbook (Playbook pb, Project project) {
        this(project);
        this.uuid = pb.uuid;
        this.title = pb.title;
        this.season = pb.season;
        this.created = pb.created;
        this.modified = new Date();
    }

    /**
     * Starts a copy with empty play and style maps, so no mapping is shared with other copy calls.
     */
    public static Playbook copy(Playbook pb, Project from, Project to, boolean suppressVersions) {
        return copy(pb, from, to, suppressVersions, new HashMap<Play, Play>(),
    		new HashMap<String, String>());
    }

    /**
     * seenPlays maps each source play to its target play and seenStyles is handed to every
     * copyStyle call, so copying several playbooks with the same maps does not create duplicate
     * plays or styles.
     */
    public static Playbook copy(Playbook pb, Project from, Project to, boolean suppressVersions, Map<Play, Play> seenPlays, Map<String, String> seenStyles) {
        Playbook pb2 = new Playbook(pb, to);
        pb2.setStyle(PrintStyle.copyStyle(pb.getStyle(), pb2, seenStyles, from, to));

        for(PlaybookChapter chapter : pb) {
            PlaybookChapter chapter2;
            // With suppressVersions a FastChapter is rebuilt from its attributes; each non-null
            // team, series or category is passed as the result of adding its string form to the
            // target project's sets.
            if(chapter instanceof FastChapter && suppressVersions) {
                chapter2 = new FastChapter(pb2, chapter.getTitle(),
                    ((FastChapter) chapter).getTeam() == null ? null : to.getTeamSet().add(((FastChapter) chapter).getTeam().toString()),
                    ((FastChapter) chapter).getSeries() == null ? null : to.getSeriesSet().add(((FastChapter) chapter).getSeries().toString()),
                    ((FastChapter) chapter).getCategory() == null ? null : to.getCategorySet().add(((FastChapter) chapter).getCategory().toString()),
                    ((FastChapter) chapter).isBuildingBlock(), ((FastChapter) chapter).getSort(),
                    ((FastChapter) chapter).getSeason());
            }
            else chapter2 = new PlaybookChapter(chapter.getTitle(), pb2);

            chapter2.setStyle(PrintStyle.copyStyle(chapter.getStyle(), chapter2, seenStyles, from, to));

            if(chapter instanceof FastChapter && suppressVersions) {
                // Only the first section is walked, and get(0) throws if the chapter has no
                // sections; its plays are copied or mapped into the target project but not added
                // to chapter2 here.
                PlaybookSection section = chapter.getSections().get(0);

                for(Play play : section) {
                    if(seenPlays.get(play) != null) continue;

                    // A play that already exists in the target project with the same uuid is
                    // reused instead of being copied again.
                    Play twin = to.getPlayByUUID(play.getUUID());

                    if(twin != null) seenPlays.put(play, twin);
                    else {
                        Play play2 = new Play(play, to);
                        to.addPlay(play2);
                        seenPlays.put(play, play2);
                    }
                }
            }
            else {
                for(PlaybookSection section : chapter) {
                    PlaybookSection section2 = new PlaybookSection(chapter2);
                    section2.setStyle(PrintStyle.copyStyle(section.getStyle(), section2, seenStyles, from, to));

                    for(Play play : section) {
                        Play play2 = seenPlays.get(play);

                        if(play2 == null) {
                            Play twin = to.getPlayByUUID(play.getUUID());

                            // A reused twin is not recorded in seenPlays, so the uuid lookup
                            // repeats each time that play occurs; only new copies are recorded.
                            if(twin != null) play2 = twin;
                            else {
                                play2 = new Play(play, to);
                                to.addPlay(play2);
                                seenPlays.put(play, play2);
                            }
                        }

                        section2.add(play2);
                    }

                    chapter2.add(section2);
                }
            }

            pb2.add(chapter2);
        }

        return pb2;
    }

    public Project getProject () {
        return project;
    }

    /**
     * Builds an HTML label: the title in bold, then indented chapter and play counts, e.g.
     * "Offense", "2 Chapters", "14 Plays" as given by GraphicsUtil.plural.
     */
    public String toString () {
        return "<html><b>" + title + "</b><br>&nbsp; &nbsp; " + GraphicsUtil.plural(chapters.size(), "Chapter")
            + "<br>&nbsp; &nbsp; " + GraphicsUtil.plural(playCount(), "Play");
    }

    /** @return the total number of plays in this playbook */
    public int playCount () {
        // Sums section sizes across all chapters, so a play that appears in two sections is
        // counted twice.
        int count = 0;

        for(PlaybookChapter chapter : chapters)
            for(PlaybookSection section : chapter.getSections())
                count += section.getPlays().size();

        return count;
    }

    /** Sort chapters in **ascending order** */
    public void sort () {
        // Case-insensitive by title; any exception while comparing (such as a null title) treats
        // the pair as equal.
        Collections.sort(chapters, new Comparator<PlaybookChapter>() {

            public int compare (PlaybookChapter pc1, PlaybookChapter pc2) {
                try {
                    return (pc1.getTitle()).compareToIgnoreCase(pc2.getTitle());
                }
                catch(Exception e) {
                    return 0;
                }
            }
        });
    }

    /**
     * Every chapter is cast to FastChapter; a plain PlaybookChapter throws ClassCastException
     * before chapters is cleared, so the list is left unchanged.
     */
    public void sort (Comparator<FastChapter> comp) {
        List<FastChapter> temp = new ArrayList<FastChapter>();

        for(PlaybookChapter chapter : chapters)
            temp.add((FastChapter) chapter);
        Collections.sort(temp, comp);
        chapters.clear();
        chapters.addAll(temp);
    }

    /**
     * Returns a new list with the chapters that are not FastChapters, in their current order.
     */
    public ArrayList<PlaybookChapter> getRegularPlaybookChapters () {
        ArrayList<PlaybookChapter> temp = new ArrayList<PlaybookChapter>();

        for(PlaybookChapter pbc : chapters)
            if(!(pbc instanceof FastChapter))
                temp.add(pbc);
        return temp;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String newTitle) {
        this.title = newTitle;
    }

    public Date getCreated () {
        return created;
    }

    public void setCreated (Date newCreated) {
        this.created = newCreated;
    }

    public Date getModified () {
        return modified;
    }

    /**
     * Stamps the current time, sets archive and marks the project dirty; the Date overload below
     * only sets the field.
     */
    public void setModified () {
        modified = new Date();
        archive = true;
        project.setDirty(true);
    }

    public void setModified (Date modified) {
        this.modified = modified;
    }

    public String getUUID () {
        return uuid;
    }

    public void setUUID (String uuid) {
        this.uuid = uuid;
    }

    public boolean isArchive () {
        return archive;
    }

    public void setArchive (boolean isArchive) {
        this.archive = isArchive;
    }

    public int getSeason () {
        return season;
    }

    public void setSeason (int season) {
        this.season = season;
    }

    public int getOrder () {
        return order;
    }

    public void setOrder (int order) {
        this.order = order;
    }

    public String getPath () {
        return path;
    }

    public void setPath (String path) {
        this.path = path;
    }

    /**
     * Resolves lazily: the stored id if there is one, otherwise the project's default style.
     */
    public PrintStyle getStyle () {
        if(style == null) {
            if(styleId != null)
                style = PrintStyle.getStyle(styleId, this, project);
            else style = PrintStyle.getDefaultStyle(project);
        }

        return style;
    }

    public void setStyle (PrintStyle style) {
        // Reference comparison, so setting the same object again does not mark the playbook
        // modified; a null style also clears styleId.
        if(style != this.style) setModified();
        this.style = style;
        styleId = style == null ? null : style.getId();
    }

    public String getStyleId () {
        return styleId;
    }

    /**
     * A playbook is the top of the Stylable chain; chapters return their playbook as parent.
     */
    public Stylable getParent () {
        return null;
    }

	public String getType () {
		return "Playbook";
	}

	/**
	 * Returns the live list, so callers' changes skip the back-reference that add sets.
	 */
	public ArrayList<PlaybookChapter> getChapters () {
		return chapters;
	}

    /**
     * Sets the chapter's back-reference before appending; set and remove below do not touch it.
     */
    public boolean add (PlaybookChapter o) {
    	o.setPlaybook(this);
        return chapters.add(o);
    }

    public void clear () {
        chapters.clear();
    }

    public boolean contains (Object elem) {
        return chapters.contains(elem);
    }

    public void ensureCapacity (int minCapacity) {
        chapters.ensureCapacity(minCapacity);
    }

    public PlaybookChapter get (int index) {
        return chapters.get(index);
    }

    public int indexOf (Object elem) {
        return chapters.indexOf(elem);
    }

    public boolean isEmpty () {
        return chapters.isEmpty();
    }

    public PlaybookChapter set (int index, PlaybookChapter element) {
        return chapters.set(index, element);
    }

    public int size () {
        return chapters.size();
    }

    public void add (int index, PlaybookChapter element) {
        chapters.add(index, element);
        element.setPlaybook(this);
    }

    public PlaybookChapter remove (int index) {
        return chapters.remove(index);
    }

    public boolean remove (Object elem) {
        return chapters.remove(elem);
    }

    public Object[] toArray () {
        return chapters.toArray();
    }

	public Iterator<PlaybookChapter> iterator () {
		return chapters.iterator();
	}

	/**
	 * When style is null no styleId key is written, so load falls back to the default style id.
	 */
	public void save (DataTree dt) {
        dt.put(TITLE, title);

        dt.put(CREATED, created);
        dt.put(MODIFIED, modified);
        dt.put(SEASON, season);
        dt.put(SORT, order);
        dt.put(PATH, path);

        if(style != null) {
            // The style is updated before its id is written.
            style.update();
            dt.put(STYLE, style.getId());
        }

        String[] dataArray = new String[chapters.size()];

        for(int i = 0; i < chapters.size(); i++) {
            PlaybookChapter chapter = chapters.get(i);
            // Each chapter gets a subtree named by its uuid and records its class name, which
            // loadChapter uses to pick the constructor.
            DataTree dtChapter = dt.putDataTree(chapter.getUuid());
            dtChapter.put(CHAPTER_TYPE, chapter.getClass().getName());
            chapter.save(dtChapter);
            dataArray[i] = chapter.getUuid();
        }

        // The uuid array keeps chapter order, since load walks it in sequence.
        dt.put(CHAPTERS, dataArray);
	}

    private void load (DataTree dt) {
        // The node name is the uuid, matching how the playbook's node is named when it is saved.
        uuid = dt.getName();
        title = dt.getString(TITLE, "");
        created = dt.getDate(CREATED, new Date());
        modified = dt.getDate(MODIFIED, new Date());
        // Missing season defaults to the current season, and a missing path defaults to that
        // season's label.
        season = dt.getInteger(SEASON, SeasonComboBox.getCurrentSeason());
        order = dt.getInteger(SORT, 0);
        path = dt.getString(PATH, SeasonComboBox.getLabel(season));
        styleId = dt.getString(STYLE, getDefaultStyleId(project));
        style = PrintStyle.getStyle(styleId, this, project);

        Integer chapterCount = dt.getInteger(CHAPTER_COUNT);
        // Numbered chapters are loaded, then their subtrees and the count key are removed so the
        // next save writes only the keyed layout.
        if(chapterCount != null) {
            for(int c = 0; c < chapterCount.intValue(); c++) {
                loadChapter(dt, Integer.toString(c));
                dt.removePermanently(Integer.toString(c));
            }
            dt.remove(CHAPTER_COUNT);
        }

        // When both layouts are present, numbered chapters come first, then keyed ones.
        String[] storedChapters = dt.getStringArray(CHAPTERS);
        if(storedChapters != null)
            for(String key : storedChapters)
                loadChapter(dt, key);
    }

    private void loadChapter (DataTree dt, String key) {
        try {
            DataTree dtChapter = dt.getDataTree(key);
            // A missing type defaults to PlaybookChapter; the class needs a public (DataTree,
            // Playbook, Project) constructor.
            Class chapterClass = Class.forName(dtChapter.getString(CHAPTER_TYPE, PlaybookChapter.class.getName()));
            Constructor constructor = chapterClass.getConstructor(new Class[] { DataTree.class, Playbook.class,
                Project.class });
            // Appends to the list directly instead of through add, since the constructor already
            // receives this playbook.
            chapters.add(
                (PlaybookChapter) constructor.newInstance(new Object[] { dtChapter, this, project }));
        }
        catch(Exception e) {
            // A chapter that fails to load is reported and skipped, so the rest of the playbook
            // still loads.
            new UnhandledExceptionHandler().uncaughtException(e);
        }
    }

    /**
     * Wraps the plays, in list order, in a single chapter with an empty title and a single
     * section; setModified at the end marks the project dirty.
     */
    public static Playbook wrap (Project project, List<Play> plays, String title) {
     	Playbook pbook = new Playbook(project);
        pbook.setTitle(title);
        pbook.setSeason(SeasonComboBox.getCurrentSeason());
        PlaybookChapter chapter = new PlaybookChapter("", pbook);
        PlaybookSection section = new PlaybookSection(chapter);
        chapter.add(section);
        for(Play play : plays) section.add(play);
        pbook.add(chapter);
        pbook.setModified();
        return pbook;
    }

	public int compareTo (Playbook pb) {
        // Orders by order first, then by title ignoring case; e.g. order 1 against 3 gives -2
        // whatever the titles.
        int delta = order - pb.order;
        return delta == 0 ? title.compareToIgnoreCase(pb.title) : delta;
	}

    /**
     * The default style id is stored in the current project's "playbooks" tree and read back by
     * getDefaultStyleId.
     */
    public static void setDefaultStyle (PrintStyle style) {
        getPlaybooksTree(Project.getCurrent()).put(DEFAULT_STYLE, style.getId());
    }

    public static DataTree getPlaybooksTree (Project project) {
        return project.getDatatree().putDataTree("playbooks");
    }

    public static PrintStyle getDefaultStyle () {
        String defaultStyle = getDefaultStyleId(Project.getCurrent());
        return PrintStyle.getStyle(defaultStyle, null, Project.getCurrent());
    }

    private static String getDefaultStyleId (Project project) {
        // Falls back to the id "default" when the project has stored none.
        String id = getPlaybooksTree(project).getString(DEFAULT_STYLE);
        if(id == null) id = "default";
        return id;
    }
}
