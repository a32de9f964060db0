/*
 * Places a chapter's table of contents as a location under its ChapterLocation and hands back that
 * chapter's stylable, so style lookups through it reach the chapter.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Page;

/**
 * The Table of Contents location for a chapter
 */
public class ChapterTOCLocation extends FDLocation {

    public ChapterTOCLocation(Page page, ChapterLocation parent) {
        super(page, parent);
    }

    public String getName() {
        return "Table of Contents";
    }

    public String getType() {
        return "Table of Contents";
    }

    @Override
    public ChapterLocation getParent() {
        return (ChapterLocation)super.getParent();
    }

    @Override
    public Stylable getStylable() {
        return getParent().getStylable();
    }
}
