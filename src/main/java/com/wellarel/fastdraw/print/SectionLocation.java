/*
 * Represents a section's place in the printed output, tying a PlaybookSection and its page to the
 * parent ChapterLocation and exposing the section as the stylable that print settings are applied
 * to.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Page;
import com.wellarel.fastdraw.playbook.PlaybookSection;

public class SectionLocation extends FDLocation {
    private PlaybookSection section;

    public SectionLocation(PlaybookSection section, Page page, ChapterLocation chapter) {
        super(page, chapter);
        this.section = section;
    }

    public String getName() {
        return section.toString();
    }

    public String getType() {
        return "Section";
    }

    public ChapterLocation getParent() {
        return (ChapterLocation) super.getParent();
    }

    public Stylable getStylable() {
        return section;
    }

    public PlaybookSection getSection() {
        return section;
    }

    /**
     * Requires the superclass check to pass and the very same section instance.
     */
    public boolean equals(Object o) {
        if (super.equals(o)) {
            if (o instanceof SectionLocation) {
                return ((SectionLocation) o).getSection() == this.section;
            }
        } 

        return false;
    }
}
