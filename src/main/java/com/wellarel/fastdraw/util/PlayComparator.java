package com.wellarel.fastdraw.util;

import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.playbook.FastChapter;

import java.util.Collections;
import java.util.Comparator;

/**
 * The sort orders for plays and FastChapters. A sort is an int: the negative codes are the
 * library's built-in orders, -Project.SORT_BY_NAME (name), -Project.SORT_BY_CREATED,
 * -Project.SORT_BY_MODIFIED, -Project.SORT_PLAYBOOK_MODE (team, then series, then name) and the
 * library table's other columns (series -5, checked -6, frames -7, season -8, colour -9); a code
 * of 0 or more is the play field in that slot (0 being the first line of the notes). These are
 * the slots of the play library table's columns, so a column sorts by its own slot.
 */
public class PlayComparator
{
    /**
     * Built-in orders are negative codes; field slots are 0 and above. Any code not listed in the
     * comparator's switch is read as a slot.
     */
    public static final int NAME = -Project.SORT_BY_NAME;
    public static final int CREATED = -Project.SORT_BY_CREATED;
    public static final int MODIFIED = -Project.SORT_BY_MODIFIED;
    public static final int TEAM = -Project.SORT_PLAYBOOK_MODE;
    /**
     * These must differ from the four Project-derived codes, or the switch statements below would
     * have duplicate case labels and fail to compile.
     */
    public static final int SERIES = -5;
    public static final int CHECKED = -6;
    public static final int FRAMES = -7;
    public static final int SEASON = -8;
    public static final int COLOR = -9;

    /** A sort order as offered in menus and combo boxes. */
    public static class SortOption
    {
        private final String label;
        private final int sort;

        public SortOption(String label, int sort)
        {
            this.label = label;
            this.sort = sort;
        }

        public String getLabel()
        {
            return label;
        }

        public int getSort()
        {
            return sort;
        }

        public String toString()
        {
            return label;
        }
    }

    /**
     * The array order is the menu order. toString searches here first, so these labels take
     * precedence.
     */
    private static final SortOption[] sortOptions = {
        new SortOption("Play Name", NAME),
        new SortOption("Date Created", CREATED),
        new SortOption("Date Modified", MODIFIED),
        new SortOption("Team", TEAM),
        new SortOption("Series", SERIES),
        new SortOption("Season", SEASON),
        new SortOption("Frames", FRAMES)
    };

    /** Orders that group plays into chapters; each is also a play order. */
    private static final SortOption[] chapterSortOptions = {
        new SortOption("Team", TEAM),
        new SortOption("Series", SERIES),
        new SortOption("Season", SEASON)
    };

    /** The play orders, name first. */
    public static SortOption[] getSortOptions()
    {
        // The array is cloned so callers cannot reorder the shared list. The SortOption objects
        // themselves cannot be changed.
        return sortOptions.clone();
    }

    /** The chapter orders, team first. */
    public static SortOption[] getChapterSortOptions()
    {
        return chapterSortOptions.clone();
    }

    /** The label of a sort, e.g. "Play Name" for NAME, or "Field 2" for the play field in slot 2. */
    public static String toString(int sort)
    {
        for (SortOption option : sortOptions)
            if (option.getSort() == sort)
                return option.getLabel();
        // CHECKED, COLOR and the notes slot are not offered in the menus but still need labels,
        // for example for the table's columns.
        switch (sort)
        {
            case CHECKED: return "Checked";
            case COLOR:   return "Color";
            case 0:       return "Play Notes";
        }
        // For example, slot 3 gives "Field 3".
        return "Field " + sort;
    }

    /** Ascending play order for the sort. */
    public static Comparator<Play> getComparator(int sort)
    {
        return getComparator(sort, true);
    }

    /** Play order for the sort; descending reverses it entirely. */
    public static Comparator<Play> getComparator(final int sort, boolean ascending)
    {
        Comparator<Play> comparator = new Comparator<Play>()
        {
            public int compare(Play p1, Play p2)
            {
                int c;
                switch (sort)
                {
                    case NAME:
                        // Returned directly, because falling back to the name would compare the
                        // same values again.
                        return compareText(p1.getName(), p2.getName());
                    case CREATED:
                        c = p1.getCreated().compareTo(p2.getCreated());
                        break;
                    case MODIFIED:
                        c = p1.getModified().compareTo(p2.getModified());
                        break;
                    case TEAM:
                        // as the library's playbook mode: team, then series, then name
                        c = compareLabels(p1.getTeam(), p2.getTeam());
                        if (c == 0)
                            c = compareLabels(p1.getSeries(), p2.getSeries());
                        break;
                    case SERIES:
                        c = compareLabels(p1.getSeries(), p2.getSeries());
                        if (c == 0)
                            c = compareLabels(p1.getTeam(), p2.getTeam());
                        break;
                    case CHECKED:
                        // In ascending order unchecked plays come before checked ones.
                        c = Boolean.compare(p1.checked, p2.checked);
                        break;
                    case FRAMES:
                        c = p1.getUsedFrameCount() - p2.getUsedFrameCount();
                        break;
                    case SEASON:
                        c = p1.getSeason() - p2.getSeason();
                        break;
                    case COLOR:
                        // getRGB includes alpha in the top byte. Among opaque colours this orders
                        // by the 0xRRGGBB value, with red most significant.
                        c = Integer.compare(p1.getColor().getRGB(), p2.getColor().getRGB());
                        break;
                    default:
                        // Any unlisted code is taken as a field slot.
                        c = compareText(p1.getField(sort), p2.getField(sort));
                }
                // equal keys fall back to the play name
                return c != 0 ? c : compareText(p1.getName(), p2.getName());
            }
        };
        // reverseOrder reverses the name fallback too, so in descending order plays with equal
        // keys run Z to A.
        return ascending ? comparator : Collections.reverseOrder(comparator);
    }

    /**
     * FastChapter order for a chapter sort: TEAM (team, then series), SERIES (series, then team)
     * or SEASON (season, then team, then series); any other sort orders by title. A chapter
     * without a team or series filter (all) comes before those with one; ties keep their title
     * order.
     */
    public static Comparator<FastChapter> getFastChapterComparator(final int sort, boolean ascending)
    {
        Comparator<FastChapter> comparator = new Comparator<FastChapter>()
        {
            public int compare(FastChapter c1, FastChapter c2)
            {
                // Starts at 0, so any other sort goes straight to the title.
                int c = 0;
                switch (sort)
                {
                    case TEAM:
                        c = compareLabels(c1.getTeam(), c2.getTeam());
                        if (c == 0)
                            c = compareLabels(c1.getSeries(), c2.getSeries());
                        break;
                    case SERIES:
                        c = compareLabels(c1.getSeries(), c2.getSeries());
                        if (c == 0)
                            c = compareLabels(c1.getTeam(), c2.getTeam());
                        break;
                    case SEASON:
                        c = c1.getSeason() - c2.getSeason();
                        if (c == 0)
                            c = compareLabels(c1.getTeam(), c2.getTeam());
                        if (c == 0)
                            c = compareLabels(c1.getSeries(), c2.getSeries());
                        break;
                }
                return c != 0 ? c : compareText(c1.getTitle(), c2.getTitle());
            }
        };
        return ascending ? comparator : Collections.reverseOrder(comparator);
    }

    /** Labels by text ignoring case, as the library's playbook mode compares them; null first. */
    private static int compareLabels(LabelSet.Label l1, LabelSet.Label l2)
    {
        // A null label sorts before any label. Two nulls are equal and fall through to the next
        // key. For example, null against "A" gives 0 - 1 = -1.
        if (l1 == null || l2 == null)
            return (l1 == null ? 0 : 1) - (l2 == null ? 0 : 1);
        return compareText(l1.getText(), l2.getText());
    }

    /** Text ignoring case; null as empty. */
    private static int compareText(String s1, String s2)
    {
        // Null is treated as "", so a play or chapter without a name sorts first.
        return (s1 == null ? "" : s1).compareToIgnoreCase(s2 == null ? "" : s2);
    }
}
