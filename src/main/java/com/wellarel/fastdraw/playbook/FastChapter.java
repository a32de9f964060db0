/*
 * Defines a playbook chapter whose single section stores no plays: each read builds its list by
 * filtering every play in the owning project against the chapter's optional team, series,
 * category, building-block and season criteria, then sorting with the chapter's sort code. The
 * criteria are set through the constructors or setters, written to a DataTree by save and read
 * back by the tree constructor, which resolves stored label names against the given project's
 * label sets. The inner section throws on the add, remove, set and clear calls it overrides, so
 * its contents change only when the criteria or the project's plays change.
 */
package com.wellarel.fastdraw.playbook;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.LabelSet.Label;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.SeasonComboBox;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.util.PlayComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Chapter that automatically populates itself with Plays matching specific
 * characteristics (season, team, category, etc).
 */
public class FastChapter extends PlaybookChapter {

  private final static String TEAM = "team";
  private final static String SERIES = "series";
  private final static String CATEGORY = "category";
  private final static String BUILDINGBLOCK = "buildingBlock";
  private final static String HAS_BUILDINGBLOCK = "hasBuildingBlock";
  private final static String SORT = "sort";
  private final static String SEASON = "season";

  /**
   * A null label means no filter on that attribute; a non-null label matches a play only when it
   * is the very same instance as the play's label, because getPlays compares with != rather than
   * equals.
   */
  private LabelSet.Label team = null;
  private LabelSet.Label series = null;
  private LabelSet.Label category = null;
  /**
   * Tri-state filter: null keeps both kinds, true keeps only building blocks, false keeps only
   * plain plays.
   */
  private Boolean buildingBlock = null;
  /**
   * Sort code handed to PlayComparator; -1 is also the value load falls back to when no sort is
   * stored.
   */
  private int sort = -1;
  /**
   * A season of zero or below turns the season filter off, both in getPlays and in toString.
   */
  private int season = 0;

  public FastChapter(Playbook playbook, String title, LabelSet.Label team, LabelSet.Label series, int sort, int season) {
    super(title, playbook);
    this.team = team;
    this.series = series;
    this.sort = sort;
    this.season = season;
  }

  /**
   * Category and building-block filters are forced to null when the current sport module doesn't
   * use them, so they never filter in such a sport; the shorter constructor leaves both null.
   */
  public FastChapter(Playbook playbook, String title, LabelSet.Label team, LabelSet.Label series, LabelSet.Label category, Boolean buildingBlock, int sort, int season) {
    super(title, playbook);
    this.team = team;
    this.series = series;
    this.category = SportModule.getCurrent().isCategoryUsed() ? category :null;
    this.buildingBlock = SportModule.getCurrent().isBuildingBlocksUsed() ? buildingBlock : null;
    this.sort = sort;
    this.season = season;
  }

  /**
   * Restores a chapter from a tree written by save, so the tree and project must hold the keys and
   * label sets save relied on.
   */
  public FastChapter(DataTree tree, Playbook playbook, Project project) {
    super(playbook);
    load(tree, project);
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  @Override
  public List<PlaybookSection> getSections() {
    // Creates the single FastSection lazily, so callers get a non-empty list from the first access
    // on.
    if (super.getSections().size() == 0) {
      super.getSections().add(new FastSection(this));
    }
    return super.getSections();
  }

  public Label getSeries() {
    return series;
  }

  public void setSeries(Label series) {
    this.series = series;
  }

  public Label getTeam() {
    return team;
  }

  public void setTeam(Label team) {
    this.team = team;
  }

  public int getSeason() {
    return season;
  }

  public void setSeason(int season) {
    this.season = season;
  }

  public Boolean isBuildingBlock() {
    return buildingBlock;
  }

  public void setBuildingBlock(Boolean buildingBlock) {
    this.buildingBlock = buildingBlock;
  }

  public Label getCategory() {
    return category;
  }

  public void setCategory(Label category) {
    this.category = category;
  }

  @Override
  public String toString() {
    // Unset filters are left out while the sort always appears, so a chapter titled Offense
    // filtered only by team X yields "Offense: [Team:X] [Sort:...]".
    StringBuffer buffer = new StringBuffer(getTitle());
    buffer.append(":");
    if (season > 0) {
      buffer.append(" [").append(SeasonComboBox.getLabel(season)).append("]");
    }
    if (getTeam() != null) {
      buffer.append(" [Team:").append(getTeam()).append("]");
    }
    if (getSeries() != null) {
      buffer.append(" [").append(SportModule.getCurrent().getSeriesText()).append(":").append(getSeries()).append("]");
    }
    if (getCategory() != null) {
      buffer.append(" [Category:").append(getCategory()).append("]");
    }
    if(isBuildingBlock() != null) {
      buffer.append(" [").append(isBuildingBlock() ? "Building Blocks" : "Plays").append("]");
    }
    buffer.append(" [Sort:").append(PlayComparator.toString(sort)).append("]");

    return buffer.toString();
  }

  public void save(DataTree tree) {
    saveCommon(tree);
    tree.put(SORT, sort);
    tree.put(SEASON, season);
    // Unset labels are stored as empty strings, which load treats the same as a missing key and
    // leaves the field null.
    tree.put(TEAM, team == null ? "" : team.toString());
    tree.put(SERIES, series == null ? "" : series.toString());
    tree.put(CATEGORY, category == null ? "" : category.toString());
    // A single stored boolean cannot hold null, so HAS_BUILDINGBLOCK records whether the tri-state
    // is set and BUILDINGBLOCK is written only when it is.
    tree.put(HAS_BUILDINGBLOCK, buildingBlock != null);
    if (buildingBlock != null) {
      tree.put(BUILDINGBLOCK, buildingBlock);
    }
  }

  private void load(DataTree tree, Project project) {
    loadCommon(tree, project);
    // The defaults -1 and 0 match the fields' initial values, so a tree missing these keys gives
    // the same state as a fresh chapter.
    sort = tree.getInteger(SORT, -1);
    season = tree.getInteger(SEASON, 0);
    boolean useBuildingBlocks = tree.getBoolean(HAS_BUILDINGBLOCK, false);
    if (useBuildingBlocks) {
      buildingBlock = tree.getBoolean(BUILDINGBLOCK);
    } else {
      buildingBlock = null;
    }
    String name;
    name = tree.getString(TEAM);
    if (name != null && !name.equals("")) {
      team = project.getTeamSet().getLabel(name);
    }
    name = tree.getString(SERIES);
    if (name != null && !name.equals("")) {
      series = project.getSeriesSet().getLabel(name);
    }
    name = tree.getString(CATEGORY);
    if (name != null && !name.equals("")) {
      category = project.getCategorySet().getLabel(name);
    }
  }

  /**
   * Read-only section whose reads all go through getPlays, so each size, get, contains or iterator
   * call rescans and re-sorts the whole project.
   */
  private class FastSection extends PlaybookSection {

    private FastSection(PlaybookChapter chapter) {
      super(chapter);
    }

    @Override
    public void add(int index, Play element) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public boolean add(Play e) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public boolean addAll(Collection<? extends Play> c) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public boolean addAll(int index, Collection<? extends Play> c) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public void clear() {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public boolean contains(Play elem) {
      return getPlays().contains(elem);
    }

    @Override
    public Play get(int index) {
      return getPlays().get(index);
    }

    @Override
    public Iterator<Play> iterator() {
      return getPlays().iterator();
    }

    @Override
    public ArrayList<Play> getPlays() {
      ArrayList<Play> plays = new ArrayList<Play>();
      for (Play play : FastChapter.this.getPlaybook().getProject().getPlays()) {
        // A play is skipped as soon as any active filter differs; for example team T with season 2
        // keeps only plays that have that same T object and season 2, while null filters and a
        // season of 0 let everything through.
        if ((team != null && team != play.getTeam()) ||
                (series != null && series != play.getSeries()) ||
                (category != null && category != play.getCategory()) ||
                (buildingBlock != null && buildingBlock.booleanValue() != play.isBuildingBlock()) ||
                (season > 0 && season != play.getSeason())) {
          continue;
        }
        plays.add(play);
      }

      // Sort the plays
      Collections.sort(plays, PlayComparator.getComparator(sort));

      return plays;
    }

    @Override
    public void load(DataTree tree, Project project) {
      // Section persistence throws as well; FastChapter.save writes only the common data and the
      // criteria, never a play list.
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public Play remove(int index) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public boolean remove(Play play) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public void save(DataTree tree) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public Play set(int index, Play element) {
      throw new UnsupportedOperationException("Cannot change plays in a FastSection");
    }

    @Override
    public int size() {
      return getPlays().size();
    }

    @Override
    public boolean isEmpty() {
      return getPlays().isEmpty();
    }
  }
}
