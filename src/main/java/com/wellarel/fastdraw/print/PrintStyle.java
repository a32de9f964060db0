/*
 * Print layout settings live as DataTree subtrees under a project's "styles" tree, each keyed by a
 * style id, and this class turns those subtrees into style objects. getStyle looks a style up in a
 * cache keyed by id plus project UUID. On a miss it builds a NamedPrintStyle when the subtree
 * carries a name, or a DerivedPrintStyle when it does not. projectChanged clears that cache and
 * then runs versioned migrations that install and normalise the built-in styles. The copy methods
 * move styles between projects and record each old id against its new id. Subclasses supply raw
 * get, set and update, and the typed accessors here cast the raw values and fall back to defaults
 * from the settings table.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.datatree.Item;
import com.wellarel.commons.print.template.Color;
import com.wellarel.commons.print.template.Font;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.util.UnhandledExceptionHandler;
import com.wellarel.fastdraw.DataTreeNodes;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * PrintStyles can either be NamedStyles or DerivedStyles. NamedStyles are named and available to any Play or Frame in
 * the Playbook for use with printing. DerivedStyles are created specifically for a Play or Frame and are only
 * available to that Play or Frame for use in printing. The DerivedStyle for a given Play/Frame can reference a
 * NamedStyle, meaning "start with this NamedStyle and tweak a few things."
 */
public abstract class PrintStyle implements DataTreeNodes {
  // styles are stored in the datatree (or DataTree's embedded within the datatree) -- here
  // are the names of the 'attributes' of a style.
  public static final String STYLE_NAME = "name";
  /**
   * Holds the id of the style a derived style builds on; canonicalizeBuiltInStyle writes it, and
   * copyStyle rewrites it to the parent's id in the target project.
   */
  public static final String PARENT_STYLE = "parentStyle";
  public static final String STYLE_TEMPLATE = "template";
  public static final String STYLE_COLUMNS = "columns";
  public static final String STYLE_ROWS = "rows";
  public static final String COACHING_POINTS = "coachingPoints";
  public static final String PLAY_PER_PAGE = "playPerPage";
  public static final String PLAY_PER_LINE = "playPerLine";
  public static final String PRINT_BLANK_FRAMES = "printBlankFrames";
  public static final String ORPHAN_LINE_CONTROL = "orphanLineControl";
  public static final String ORPHAN_CONTROL = "orphanControl";
  public static final String PLAYBOOK_COVER = "tocCover";
  public static final String CHAPTER_COVER = "chapterCover";
  public static final String CHAPTER_TOC = "chapterToc";
  public static final String ODD_COVER = "oddCover";
  public static final String FIELD_COLOR = "fieldColor";
  public static final String FRAME_DESCRIPTION = "frameDescription";
  public static final String CUSTOM_LABEL_AS_PLAY_NAME = "customLabelAsPlayName";
  public static final String LINE_OF_SCRIMMAGE = "lineOfScrimmage";
  public static final String INCLUDE_HEADER_FOOTER = "includeHeaderFooter";
  public static final String FIRST_ROW_STYLE = "firstRowStyle";
  public static final String PAGE_TITLE = "pageTitle";
  public static final String PAGE_SUBTITLE = "pageSubtitle";
  public static final String PLAY_TITLE = "playTitle";
  public static final String PLAY_SUBTITLE = "playSubtitle";
  public static final String INNER_TOP_LEFT = "innerTopLeft";
  public static final String INNER_TOP_RIGHT = "innerTopRight";
  public static final String INNER_BOTTOM_LEFT = "innerBottomLeft";
  public static final String INNER_BOTTOM_RIGHT = "innerBottomRight";
  public static final String OUTER_TOP_LEFT = "outerTopLeft";
  public static final String OUTER_TOP_RIGHT = "outerTopRight";
  public static final String OUTER_BOTTOM_LEFT = "outerBottomLeft";
  public static final String OUTER_BOTTOM_RIGHT = "outerBottomRight";
  public static final String FONTS = "fonts";
  public static final String COLORS = "colors";

  /**
   * Id of the default named style; getDefaultStyle looks it up, and the version 5 migration moves
   * any style named "Big" onto it.
   */
  public static final String DEFAULT = "default";
  public static final String DEFAULT_NAME = "Full Page";

  /**
   * Key under which the version of the stored style settings is kept.
   */
  public static final String STYLE_VERSION = "version";

  // reference to project for whom we're maintaining styles
  protected Project project;
  // ids and names of the built-in named styles
  private static final String STACK = "stack";
  private static final String STACK_NAME = "Stack (X by Y)";
  private static final String COACHING = "coaching";
  private static final String SIDE_BY_SIDE = "side-by-side";
  private static final String SIDE_BY_SIDE_NAME = "Side-by-Side";

  /**
   * One row of the settings table: the stored key, a label (null for the name and parent rows),
   * the default that the typed getters return when a stored value has the wrong type, and, for
   * print-field rows, the field itself.
   */
  static class SettingInfo {
    String name;
    String friendly;
    Object defaultValue;
    PrintField printField;

    public SettingInfo(String name, String friendly, Object defaultValue) {
      this.name = name;
      this.friendly = friendly;
      this.defaultValue = defaultValue;
    }

    public SettingInfo(PrintField printField) {
      this(printField.getKey(), printField.getFriendlyName(), "<none>");
      this.printField = printField;
    }
  }

  /**
   * These field objects supply the keys and labels used by both printFields and the print-field
   * rows of styleSettings.
   */
  static PageField pageTitle = new PageField(PAGE_TITLE, "Page Title");
  static PageField pageSubtitle = new PageField(PAGE_SUBTITLE, "Page Subtitle");

  static FrameField playTitle = new FrameField(PLAY_TITLE, "Title");
  static FrameField playSubtitle = new FrameField(PLAY_SUBTITLE, "Subtitle");
  static FrameField innerTopLeft = new FrameField(INNER_TOP_LEFT, "Inner Top Left");
  static FrameField innerTopRight = new FrameField(INNER_TOP_RIGHT, "Inner Top Right");
  static FrameField innerBottomLeft = new FrameField(INNER_BOTTOM_LEFT, "Inner Bottom Left");
  static FrameField innerBottomRight = new FrameField(INNER_BOTTOM_RIGHT, "Inner Bottom Right");
  static FrameField outerTopLeft = new FrameField(OUTER_TOP_LEFT, "Outer Top Left");
  static FrameField outerTopRight = new FrameField(OUTER_TOP_RIGHT, "Outer Top Right");
  static FrameField outerBottomLeft = new FrameField(OUTER_BOTTOM_LEFT, "Outer Bottom Left");
  static FrameField outerBottomRight = new FrameField(OUTER_BOTTOM_RIGHT, "Outer Bottom Right");

  /**
   * Lists all twelve print fields; getPrintFieldValues walks this array in this order.
   */
  static PrintField[] printFields = new PrintField[] { pageTitle, pageSubtitle,
      playTitle, playSubtitle, innerTopLeft, innerTopRight, innerBottomLeft, innerBottomRight, outerTopLeft,
      outerTopRight, outerBottomLeft,
      outerBottomRight };

  private static final String COACHING_NAME = "Coaching Points";

  /**
   * Defaults by key. Rows defaults to the string "Auto" rather than a number, which matches what
   * setRows(0) stores. COLORS has no row, so a typed getter on that key falls back to "", 0 or
   * false.
   */
  protected static SettingInfo[] styleSettings = {
      new SettingInfo(STYLE_NAME, null, null),
      new SettingInfo(PARENT_STYLE, null, null), new SettingInfo(STYLE_TEMPLATE, "Frame Layout", "Plain"),
      new SettingInfo(STYLE_COLUMNS, "Columns", 1), new SettingInfo(STYLE_ROWS, "Rows per Page", "Auto"),
      new SettingInfo(COACHING_POINTS, "Coaching Points", false),
      new SettingInfo(PLAY_PER_PAGE, "Play on New Page", false),
      new SettingInfo(PLAY_PER_LINE, "Play on New Line", false),
      new SettingInfo(PRINT_BLANK_FRAMES, "Print Empty Frames", false),
      new SettingInfo(ORPHAN_LINE_CONTROL, "Avoid Play on Multiple Lines", false),
      new SettingInfo(ORPHAN_CONTROL, "Avoid Play on Multiple Pages", false),
      new SettingInfo(PLAYBOOK_COVER, "Playbook Cover Page", false),
      new SettingInfo(CHAPTER_COVER, "Chapter Cover Page", false), new SettingInfo(CHAPTER_TOC, "Chapter TOC", false),
      new SettingInfo(ODD_COVER, "Start Chapter on Odd Page", false),
      new SettingInfo(FIELD_COLOR, "Field Color", false),
      new SettingInfo(FRAME_DESCRIPTION, "Frame Description", false),
      new SettingInfo(CUSTOM_LABEL_AS_PLAY_NAME, "Use Custom Label as Play Name", true),
      new SettingInfo(LINE_OF_SCRIMMAGE, "Line of Scrimmage", true),
      new SettingInfo(INCLUDE_HEADER_FOOTER, "Include Header/Footer", true),
      new SettingInfo(FIRST_ROW_STYLE, "Alternate First Row", ""),
      new SettingInfo(pageTitle),
      new SettingInfo(pageSubtitle),
      new SettingInfo(playTitle),
      new SettingInfo(playSubtitle),
      new SettingInfo(innerTopLeft),
      new SettingInfo(innerTopRight),
      new SettingInfo(innerBottomLeft),
      new SettingInfo(innerBottomRight),
      new SettingInfo(outerTopLeft),
      new SettingInfo(outerTopRight),
      new SettingInfo(outerBottomLeft),
      new SettingInfo(outerBottomRight),
      new SettingInfo(FONTS, "Fonts", new DataTree()),
  };

  /**
   * Filled once by the static block below from styleSettings; all keys in the table are distinct,
   * so each row gets its own entry.
   */
  protected static Map<String, SettingInfo> styleMap = new HashMap<String, SettingInfo>();

  static {
    for (SettingInfo si : styleSettings) {
      styleMap.put(si.name, si);
    }
  }

  /**
   * Keyed by style id concatenated with the project UUID, so the same id in two projects gets two
   * entries; only projectChanged clears it.
   */
  private static Map<String, PrintStyle> styleCache = new HashMap<String, PrintStyle>();

  /**
   * guid is the id that getId returns and that the cache and copy maps use; data is the tree that
   * getFont and getColor read fonts, colors and the template key from.
   */
  protected String guid;
  protected DataTree data;

  /**
   * A cache hit returns the shared instance. A missing or empty subtree returns null and caches
   * nothing, so a later call after the subtree is filled will still build the style. The project
   * must not be null, because its UUID forms the cache key. pinfo is passed only to derived
   * styles.
   */
  public static PrintStyle getStyle(String id, Stylable pinfo, Project p) {
    PrintStyle style = styleCache.get(id + p.getUUID());

    if (style != null) {
      return style;
    }

    DataTree data = getStyleTree(p, id);
    if (data != null && !data.isEmpty()) {
      if (isNamedStyle(data)) {
        style = new NamedPrintStyle(id, data, p);
      } else {
        style = new DerivedPrintStyle(id, data, pinfo, p);
      }
      styleCache.put(id + p.getUUID(), style);
      return style;
    }

    return null;
  }

  /**
   * A subtree counts as named exactly when it stores a name string; canonicalizeBuiltInStyle turns
   * a named style into a derived one by removing that key.
   */
  private static boolean isNamedStyle(DataTree data) {
    return data.getString(PrintStyle.STYLE_NAME) != null;
  }

  DataTree getData() {
    return data;
  }

  /**
   * The cache is cleared before the migrations run, so the getStyle calls they make build fresh
   * instances from the current trees.
   */
  public static void projectChanged() {
    styleCache.clear();
    installStandardStyles();
  }

  /**
   * The stored version (0 when absent) picks which migration steps run. Each step writes its new
   * version after it finishes, so a step runs once per project and the steps run in order. For
   * example, a project at version 3 runs only the version 4 and 5 steps. There is no version 2
   * step: a project at 1 or 2 runs the layout rename and moves to 3. Nothing happens when there is
   * no current project.
   */
  private static void installStandardStyles() {
    if (Project.getCurrent() == null) {
      return;
    }

    int version = getStyles().getInteger(STYLE_VERSION, 0);

    if (version < 1) {
      // The cast requires the stored default subtree, if any, to carry a name.
      NamedPrintStyle defStyle = (NamedPrintStyle) getDefaultStyle(Project.getCurrent());

      defStyle.setName(DEFAULT_NAME);
      defStyle.setColumns(1);
      defStyle.setRows(1);
      defStyle.setPrintFieldValue(PLAY_TITLE, "play.name");
      defStyle.setPrintFieldValue(PLAY_SUBTITLE, "play.series");
      defStyle.setFrameDescription(true);
      // update persists the changes; each built-in below likewise calls it after its settings are
      // made.
      defStyle.update();

      // Each built-in gets a fixed id and initDefaults before its overrides, for example a 3 by 3
      // grid for the stack style.
      PrintStyle stack = new NamedPrintStyle(STACK_NAME, STACK, Project.getCurrent()).initDefaults();
      stack.setColumns(3);
      stack.setRows(3);
      stack.setPrintFieldValue(PLAY_TITLE, "play.name");
      stack.setFrameDescription(true);
      stack.update();

      PrintStyle coaching = new NamedPrintStyle(COACHING_NAME, COACHING, Project.getCurrent()).initDefaults();
      coaching.setColumns(1);
      coaching.setPrintFieldValue(PLAY_TITLE, "play.name");
      coaching.setPrintFieldValue(PLAY_SUBTITLE, "play.series");
      coaching.setCoachingPoints(true);
      coaching.update();

      PrintStyle sideBySide = new NamedPrintStyle(SIDE_BY_SIDE_NAME, SIDE_BY_SIDE, Project.getCurrent()).initDefaults();
      sideBySide.setTemplate("Side-by-side - Left Small");
      sideBySide.setFrameDescription(true);
      sideBySide.setPrintFieldValue(PLAY_TITLE, "play.name");
      sideBySide.update();

      version = 1;
      getStyles().put(STYLE_VERSION, version);
    }

    if (version < 3) {
      // rename existing layouts
      Map<String, String> renameLayout = new HashMap<String, String>();
      renameLayout.put("Side-by-side - Large Image", "Side-by-side - Right Large");
      renameLayout.put("Side-by-side - Small Image", "Side-by-side - Right Small");
      renameLayout.put("Side-by-side (Left) - Large Image", "Side-by-side - Left Large");
      renameLayout.put("Side-by-side (Left) - Small Image", "Side-by-side - Left Small");

      for (Object dataObj : getStyles()) {
        if (dataObj instanceof DataTree) {
          DataTree data = (DataTree) dataObj;
          String template = data.getString(STYLE_TEMPLATE);
          if (template != null) {
            String updated = renameLayout.get(template);
            if (updated != null) {
              data.put(STYLE_TEMPLATE, updated);
            }
          }
        }
      }
      version = 3;
      getStyles().put(STYLE_VERSION, version);
    }

    if (version < 4) {
      // set the page title of all named styles to the chapter name
      for (Object dataObj : getStyles()) {
        if (dataObj instanceof DataTree) {
          DataTree data = (DataTree) dataObj;
          if (isNamedStyle(data)) {
            NamedPrintStyle style = new NamedPrintStyle(data.getName(), data, Project.getCurrent());
            style.setPrintFieldValue(PAGE_TITLE, "chapter.name");
          }
        }
      }
      version = 4;
      getStyles().put(STYLE_VERSION, version);
    }

    if (version < 5) {
      // Moves each built-in style, found by its current or older display name, onto its fixed id
      // so that later code can find it by id.
      canonicalizeBuiltInStyle(STACK_NAME, STACK);
      canonicalizeBuiltInStyle(SIDE_BY_SIDE_NAME, SIDE_BY_SIDE);
      canonicalizeBuiltInStyle(COACHING_NAME, COACHING);
      canonicalizeBuiltInStyle("Big", DEFAULT);
      
      // older names of the built-in styles
      canonicalizeBuiltInStyle("Stack", STACK);
      canonicalizeBuiltInStyle("Coaching", COACHING);
      version = 5;
      getStyles().put(STYLE_VERSION, version);
    }

  }

  /**
   * Gives a built-in style the fixed id newGuid. If no subtree exists at newGuid, the first
   * subtree whose name matches is copied there, and the copy keeps the name, so it becomes the
   * canonical named style. Every matching subtree other than the canonical one then loses its name
   * and gets parentStyle set to newGuid, which turns it into a derived style of the canonical one.
   * For example, a style named "Stack" stored under id "abc", with nothing at "stack", is copied
   * to "stack", and "abc" becomes derived from "stack".
   */
  private static void canonicalizeBuiltInStyle(String name, String newGuid) {
    DataTree styles = getStyles();

    PrintStyle newGuidStyle = null;

    if (styles.getDataTree(newGuid) != null) {
      // force the creation of the style...
      newGuidStyle = getStyle(newGuid, null, Project.getCurrent());
    }

    for (Object dataObj : styles) {
      if (!(dataObj instanceof DataTree)) {
        continue;
      }

      DataTree data = (DataTree) dataObj;
      if (name.equals(data.getString(STYLE_NAME))) {
        if (newGuidStyle == null) {
          // can be copied
          styles.putDataTree(newGuid).copyFrom(data);
          newGuidStyle = getStyle(newGuid, null, Project.getCurrent());
        } else {
          // the new style already exists, don't overwrite
          if (data.getName().equals(newGuid)) {
            // don't delete ourself
            continue;
          }
        }

        data.remove(STYLE_NAME);
        data.put(PARENT_STYLE, newGuid);
        // make sure the style registers
        getStyle(data.getName(), null, Project.getCurrent()).update();
      }
    }
  }

  /**
   * Returns an empty list when there is no current project. Each entry comes through getStyle, so
   * it is the cached instance, and entries are sorted by their toString text using case-sensitive
   * String order.
   */
  public static List<PrintStyle> getNamedStyles() {
    List<PrintStyle> styles = new ArrayList<PrintStyle>();

    if (Project.getCurrent() != null) {
      for (Object dataObj : getStyles()) {
        if (!(dataObj instanceof DataTree)) {
          continue;
        }

        DataTree data = (DataTree) dataObj;
        if (isNamedStyle(data)) {
          styles.add(getStyle(data.getName(), null, Project.getCurrent()));
        }
      }
    }

    Collections.sort(styles, new Comparator<PrintStyle>() {

      public int compare(PrintStyle o1, PrintStyle o2) {
        int result = o1.toString().compareTo(o2.toString());
        return result;
      }
    });

    return styles;
  }

  /**
   * Falls back to building a fresh named style with the fixed default id and default settings when
   * none is stored.
   */
  public static PrintStyle getDefaultStyle(Project p) {
    PrintStyle style = getStyle(DEFAULT, null, p);
    if (style == null) {
      style = new NamedPrintStyle(DEFAULT_NAME, DEFAULT, p).initDefaults();
    }
    return style;
  }

  /**
   * Reads each given style from the current project and copies it into p. One shared map means
   * each style is copied at most once, and the map of old id to new id is returned.
   */
  public static Map<String, String> exportStyles(Project p, Set<PrintStyle> styles) {
    HashMap<String, String> exportedStyles = new HashMap<String, String>();

    for (PrintStyle style : styles) {
      copyStyle(style.getData(), exportedStyles, Project.getCurrent(), p);
    }

    return exportedStyles;
  }

  /**
   * Copies every style subtree of fromProject into toProject, including derived ones, and returns
   * the map of old id to new id.
   */
  public static Map<String, String> importStyles(Project fromProject, Project toProject) {
    Map<String, String> importedStyles = new HashMap<String, String>();

    for (Object dataO : getStyles(fromProject)) {
      if (dataO instanceof DataTree) {
        DataTree style = (DataTree) dataO;
        copyStyle(style, importedStyles, fromProject, toProject);
      }
    }

    return importedStyles;
  }

  /**
   * Memoised through styleMap, so a style reached twice, for example directly and as another
   * style's parent, is copied once. A named style whose name already exists in the target becomes
   * a new derived style on top of that target style; its random id is discarded in favour of the
   * derived style's own id. Otherwise the subtree is copied verbatim under a new UUID. Example:
   * derived D with parent N copies N first to N', then D's parentStyle is rewritten to N'.
   */
  private static String copyStyle(DataTree style, Map<String, String> styleMap, Project fromProject,
      Project toProject) {
    String newId = styleMap.get(style.getName());
    if (newId == null) {
      newId = UUID.randomUUID().toString();
      String styleName = style.getString(PrintStyle.STYLE_NAME);
      if (styleName != null) {

        PrintStyle printStyle = null;

        // see if we can find a named style in the target project with the same name to use as the parent for
        // our new style
        for (Object dataO : getStyles(toProject)) {
          if (!(dataO instanceof DataTree)) {
            continue;
          }
          DataTree data = (DataTree) dataO;
          // The getString call cannot return null here, because isNamedStyle has just confirmed
          // the name is present.
          if (isNamedStyle(data) && data.getString(PrintStyle.STYLE_NAME).equals(styleName)) {
            printStyle = getStyle(data.getName(), null, toProject);
            break;
          }
        }

        if (printStyle != null) {
          // we found a style to reference
          DerivedPrintStyle derivedStyle = new DerivedPrintStyle(printStyle, null, toProject);
          // copy the settings onto the derived style
          for (Object o : style) {
            if (o instanceof Item) {
              Item i = (Item) o;
              // skip name
              if (!i.getName().equals(STYLE_NAME)) {
                derivedStyle.setStyleValue(i.getName(), i.getData());
              }
            } else if (o instanceof DataTree) {
              DataTree dt = (DataTree) o;
              if (dt.getName().equals(FONTS)) {
                derivedStyle.getData().putDataTree(FONTS).copyFrom(dt);
              } else if (dt.getName().equals(COLORS)) {
                derivedStyle.getData().putDataTree(COLORS).copyFrom(dt);
              }
            }
          }
          derivedStyle.update();
          newId = derivedStyle.getId();
        } else {
          // With no same-named style in the target, the whole subtree, name included, is copied
          // under the new id.
          DataTree data = getStyleTree(toProject, newId);
          data.copyFrom(style);
        }
      } else {
        // we need to dupe the id and parent reference correctly...
        DataTree data = getStyleTree(toProject, newId);
        data.copyFrom(style);
        String parentId = data.getString(PrintStyle.PARENT_STYLE);
        if (parentId != null) {
          if (styleMap.get(parentId) == null) {
            // copy the parent first

            DataTree parentTree = getStyleTree(fromProject, parentId);
            // The parent must be copied first, so that its new id is in the map before the
            // reference is rewritten on the next step.
            copyStyle(parentTree, styleMap, fromProject, toProject);
          }
          data.put(PrintStyle.PARENT_STYLE, styleMap.get(parentId));
        }
      }
      styleMap.put(style.getName(), newId);
    }
    return newId;
  }

  /**
   * Copies the style's tree and then loads the copy in the target project through getStyle; a null
   * style yields null.
   */
  public static PrintStyle copyStyle(PrintStyle s, Stylable pinfo, Map<String, String> guidMap, Project fromProject,
      Project toProject) {
    if (s != null) {
      return getStyle(copyStyle(s.getData(), guidMap, fromProject, toProject), pinfo, toProject);
    }
    return null;
  }

  public abstract DataTree getStyleData();

  /**
   * Returns the raw value stored for the given style attribute.
   */
  protected abstract Object getStyleValue(String key);

  /**
   * Stores the raw value for the given style attribute.
   */
  protected abstract void setStyleValue(String key, Object value);

  /** Updates the style in the project. Required when style is to be persisted. */
  public abstract void update();

  public abstract boolean isEmpty();

  @Override
  public abstract String toString();

  // helper functions

  protected String getStringValue(String key) {
    String value;
    try {
      value = (String) getStyleValue(key);
    } catch (Exception ex) {
      new UnhandledExceptionHandler().uncaughtException(new Exception(
          "Unexpected value type found for Style attribute '"
              + key + "'", ex));
      SettingInfo si = styleMap.get(key);
      value = (si != null) ? ((String) si.defaultValue) : "";
    }

    return value;
  }

  /**
   * Same pattern for Integer. For example, columns stored as the string "2" is reported, and the
   * default 1 is returned; keys with no row return 0.
   */
  protected Integer getIntegerValue(String key) {
    Integer value;
    try {
      value = (Integer) getStyleValue(key);
    } catch (Exception ex) {
      new UnhandledExceptionHandler().uncaughtException(new Exception(
          "Unexpected value type found for Style attribute '"
              + key + "'", ex));
      SettingInfo si = styleMap.get(key);
      value = (si != null) ? ((Integer) si.defaultValue) : 0;
    }

    return value;
  }

  /**
   * Same pattern for Boolean; keys with no row return false.
   */
  protected Boolean getBooleanValue(String key) {
    Boolean value;
    try {
      value = (Boolean) getStyleValue(key);
    } catch (Exception ex) {
      new UnhandledExceptionHandler().uncaughtException(new Exception(
          "Unexpected value type found for Style attribute '"
              + key + "'", ex));
      SettingInfo si = styleMap.get(key);
      value = (si != null) ? ((Boolean) si.defaultValue) : false;
    }

    return value;
  }

  protected static DataTree getStyles() {
    return getStyles(Project.getCurrent());
  }

  /**
   * All styles of a project sit under the child tree "styles" of the project's datatree, each
   * keyed by style id, next to the version item.
   */
  protected static DataTree getStyles(Project project) {
    DataTree styles = project.getDatatree().putDataTree("styles");
    return styles;
  }

  protected static DataTree getStyleTree(Project project, String id) {
    return getStyles(project).putDataTree(id);
  }

  protected static String getSettingDescription(String key) {
    return "";
  }

  public String getTemplate() {
    return getStringValue(STYLE_TEMPLATE);
  }

  public void setTemplate(String template) {
    setStyleValue(STYLE_TEMPLATE, template);
  }

  public int getColumns() {
    return getIntegerValue(STYLE_COLUMNS);
  }

  public void setColumns(int columns) {
    setStyleValue(STYLE_COLUMNS, columns);
  }

  /**
   * Reads the raw value instead of using getIntegerValue, because the stored value may be the
   * string "Auto". Any non-Integer value, including "Auto" or null, gives 0, and setRows(0) stores
   * "Auto", so 0 round-trips as automatic rows.
   */
  public int getRows() {
    Object value = getStyleValue(STYLE_ROWS);
    return (value instanceof Integer) ? (Integer) value : 0;
  }

  public void setRows(int rows) {
    if (rows == 0) {
      setStyleValue(STYLE_ROWS, "Auto");
    } else {
      setStyleValue(STYLE_ROWS, rows);
    }
  }

  public boolean hasCoachingPoints() {
    return getBooleanValue(COACHING_POINTS);
  }

  public void setCoachingPoints(boolean filter) {
    setStyleValue(COACHING_POINTS, filter);
  }

  public boolean isPlayPerPage() {
    return getBooleanValue(PLAY_PER_PAGE);
  }

  public void setPlayPerPage(boolean filter) {
    setStyleValue(PLAY_PER_PAGE, filter);
  }

  public boolean isPlayPerLine() {
    return getBooleanValue(PLAY_PER_LINE);
  }

  public void setPlayPerLine(boolean filter) {
    setStyleValue(PLAY_PER_LINE, filter);
  }

  public boolean hasOrphanLineControl() {
    return getBooleanValue(ORPHAN_LINE_CONTROL);
  }

  public void setOrphanLineControl(boolean filter) {
    setStyleValue(ORPHAN_LINE_CONTROL, filter);
  }

  public boolean hasOrphanControl() {
    return getBooleanValue(ORPHAN_CONTROL);
  }

  public void setOrphanControl(boolean filter) {
    setStyleValue(ORPHAN_CONTROL, filter);
  }

  public boolean hasPrintBlankFrames() {
    return getBooleanValue(PRINT_BLANK_FRAMES);
  }

  public void setPrintBlankFrames(boolean filter) {
    setStyleValue(PRINT_BLANK_FRAMES, filter);
  }

  public boolean hasPlaybookCover() {
    return getBooleanValue(PLAYBOOK_COVER);
  }

  public void setPlaybookCover(boolean filter) {
    setStyleValue(PLAYBOOK_COVER, filter);
  }

  public boolean hasChapterCover() {
    return getBooleanValue(CHAPTER_COVER);
  }

  public void setChapterCover(boolean filter) {
    setStyleValue(CHAPTER_COVER, filter);
  }

  public boolean hasChapterToc() {
    return getBooleanValue(CHAPTER_TOC);
  }

  public void setChapterToc(boolean filter) {
    setStyleValue(CHAPTER_TOC, filter);
  }

  public boolean hasOddCover() {
    return getBooleanValue(ODD_COVER);
  }

  public void setOddCover(boolean filter) {
    setStyleValue(ODD_COVER, filter);
  }

  public boolean hasFieldColor() {
    return getBooleanValue(FIELD_COLOR);
  }

  public void setFieldColor(boolean filter) {
    setStyleValue(FIELD_COLOR, filter);
  }

  public boolean hasFrameDescription() {
    return getBooleanValue(FRAME_DESCRIPTION);
  }

  public void setFrameDescription(boolean filter) {
    setStyleValue(FRAME_DESCRIPTION, filter);
  }

  public boolean hasCustomLabelAsPlayName() {
    return getBooleanValue(CUSTOM_LABEL_AS_PLAY_NAME);
  }

  public void setCustomLabelAsPlayName(boolean filter) {
    setStyleValue(CUSTOM_LABEL_AS_PLAY_NAME, filter);
  }

  public boolean hasLineOfScrimmage() {
    return getBooleanValue(LINE_OF_SCRIMMAGE);
  }

  public void setLineOfScrimmage(boolean filter) {
    setStyleValue(LINE_OF_SCRIMMAGE, filter);
  }

  public boolean hasHeaderFooter() {
    return getBooleanValue(INCLUDE_HEADER_FOOTER);
  }

  public void setHeaderFooter(boolean filter) {
    setStyleValue(INCLUDE_HEADER_FOOTER, filter);
  }

  /**
   * An empty string is what setFirstRowStyle(null) stores. Otherwise the id is resolved in this
   * style's own project, and an unknown id yields null.
   */
  public PrintStyle getFirstRowStyle() {
    String id = getStringValue(FIRST_ROW_STYLE);
    if (id == null || id.equals("")) {
      return null;
    } else {
      return getStyle(id, null, project);
    }
  }

  public void setFirstRowStyle(PrintStyle style) {
    if (style == null) {
      setStyleValue(FIRST_ROW_STYLE, "");
    } else {
      setStyleValue(FIRST_ROW_STYLE, style.getId());
    }
  }

  public String getPrintFieldValue(String key) {
    String value = (String) getStyleValue(key);
    if (value == null) {
      value = "<none>";
    }
    return value;
  }

  public void setPrintFieldValue(String key, String value) {
    setStyleValue(key, value);
  }

  /**
   * Returns the "guid" of the print style.
   */
  public String getId() {
    return guid;
  }

  /**
   * For each of the twelve fields, passes its stored value (for example "play.name", as set on the
   * built-ins) and the resolver to the field's evaluate method. The result goes under the field's
   * key in a new tree.
   */
  public DataTree getPrintFieldValues(Resolver r) {
    DataTree fieldValues = new DataTree();
    for (PrintField field : printFields) {
      String str = field.evaluate(r, getPrintFieldValue(field.getKey()));
      fieldValues.put(field.getKey(), str);
    }
    return fieldValues;
  }

  public PrintField[] getPrintFields() {
    return printFields;
  }

  /**
   * The template's font is passed to Font.load as its default. When load returns null and
   * anyIsFine is set, the template font is returned only if this style's own tree stores a
   * template key; otherwise the result is null. With anyIsFine false, the load result is returned
   * as is.
   */
  public Font getFont(String name, boolean anyIsFine) {
    if (data == null) {
      return null;
    }

    PlaybookTemplate pt = getPlaybookTemplate();
    Font def = pt.getFont(name, null);

    Font font = Font.load(name, data.getDataTree(FONTS), def);

    // fall back to the template's font only when the style names a template
    return (font == null && anyIsFine) ?
        (data.getString(STYLE_TEMPLATE) == null) ? null : def : font;
  }

  /**
   * Follows the same fallback rule as getFont, using the style's colors subtree and the template's
   * color.
   */
  public Color getColor(String name, boolean anyIsFine) {
    if (data == null) {
      return null;
    }

    PlaybookTemplate pt = getPlaybookTemplate();
    Color def = pt.getColor(name);

    Color color = Color.load(name, data.getDataTree(COLORS), def);

    return (color == null && anyIsFine) ? ((data.getString(STYLE_TEMPLATE) == null) ? null : def) : color;
  }

  /**
   * Looks the template up by the name getTemplate returns, so a wrong-typed template value
   * resolves through the "Plain" default.
   */
  public PlaybookTemplate getPlaybookTemplate() {
    return FDTemplateLibrary.getTemplate(getTemplate());
  }
}
