/*
 * Wraps a playbook chapter as a print location under a PlaybookLocation, with no page of its own.
 * It takes its name from the chapter title and uses the chapter as its stylable. getPlayLocations
 * flattens its children into play locations, and equality adds chapter identity to the base
 * comparison.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Location;
import com.wellarel.fastdraw.playbook.PlaybookChapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChapterLocation extends FDLocation {

    private PlaybookChapter chapter;

    public ChapterLocation(PlaybookLocation parent, PlaybookChapter chapter) {
        super(null, parent);
        this.chapter = chapter;
    }

    public String getName() {
        return chapter.getTitle();
    }

    public String getType() {
        return "Chapter";
    }

    public PlaybookLocation getParent() {
        return (PlaybookLocation)super.getParent();
    }

    public Stylable getStylable() {
        return chapter;
    }

    /**
     * Looks one level down: a SectionLocation contributes all of its children, a PlayLocation is
     * added itself, and any other child is skipped, keeping child order.
     */
    public List<Location> getPlayLocations() {
        List locs = new LinkedList();
        for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
            Location loc = (Location)i.next();
            if (loc instanceof SectionLocation) {
                locs.addAll(loc.getChildren());
            }
            else if (loc instanceof PlayLocation) {
                locs.add(loc);
            }
        }
        return locs;
    }

    public PlaybookChapter getChapter() {
        return chapter;
    }

    /**
     * Requires both the base equality and the same chapter instance; chapters are compared with
     * ==, not equals.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj instanceof ChapterLocation) {
                ChapterLocation loc = (ChapterLocation)obj;
                return loc.getChapter() == chapter;
            }
        }
        return false;
    }

}
