/*
 * Builds one table-of-contents entry as a content block from a copy of the template's tocElement
 * primitives. The constructor puts the entry's name, its number and a placeholder page into the
 * "toc" data tree, then validates the primitives. It falls back to a plain "page name" text line
 * when no text refers to ${toc.page} or validation is cancelled. setPageNumber, and after it
 * finalizePageNumber, then rewrite the placeholder in the text that was found.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.datatree.DataTree;
import com.wellarel.commons.print.template.CancelledException;
import com.wellarel.commons.print.template.ContentBlock;
import com.wellarel.commons.print.template.Primitive;
import com.wellarel.commons.print.template.PrimitiveSet;
import com.wellarel.commons.print.template.Resolver;
import com.wellarel.commons.print.template.Text;
import com.wellarel.fastdraw.print.template.PlaybookTemplate;

public class TOCLine extends ContentBlock {
    private Text tocPage;

    TOCLine(PlaybookTemplate template, Resolver resolver, int tocWidth, String name, String page) {
        primitives = template.tocElement.copy();
        // A width below 1 counts back from the right edge of the contents area: tocWidth 500, x 20
        // and width -10 give 470.
        if (width < 1)
            width = tocWidth - x + width;
        tocPage = findTocPage(primitives);
        if (tocPage == null) {
            defaultTocLine(template, name, page, resolver);
        } else {
            DataTree tocData = resolver.getDataTree("toc");
            tocData.put("name", name);
            tocData.put("number", page);
            // placeholder replaced once the page number is known
            tocData.put("page", "${@@@}");
            try {
                primitives.validate(template, resolver, tocWidth);
                height = primitives.getMaxY();
            } catch (CancelledException e) {
                defaultTocLine(template, name, page, resolver);
            }
        }
    }

    /**
     * Only the first call finds the placeholder, because the replacement removes it.
     */
    void setPageNumber(int page) {
        if (tocPage != null)
            tocPage.setText(tocPage.content.replace("${@@@}", Integer.toString(page)));
    }

    /**
     * Clears any placeholder still left, so an entry whose page was never set prints no page
     * there.
     */
    void finalizePageNumber() {
        if (tocPage != null)
            tocPage.setText(tocPage.content.replace("${@@@}", ""));
    }

    private void defaultTocLine(PlaybookTemplate template, String name, String page, Resolver resolver) {
        tocPage = new Text(page + " " + name, 0, 0, template.fonts.get(0).id);
        primitives = new PrimitiveSet();
        primitives.add(tocPage);
        // Twice the first font's size is an estimate, kept if validation is cancelled.
        height = (int) template.fonts.get(0).size * 2;
        try {
            primitives.validate(template, resolver, width);
            height = primitives.getMaxY();
        } catch (CancelledException e1) {
        }
    }

    /**
     * Searches depth first, in list order and into nested sets, for the first text containing
     * ${toc.page}, and returns null when there is none.
     */
    private Text findTocPage(PrimitiveSet primitives) {
        for (Primitive p : primitives.primitives) {
            if (p instanceof Text && ((Text) p).content.contains("${toc.page}")) {
                return (Text) p;
            }
            if (p instanceof PrimitiveSet) {
                Text found = findTocPage((PrimitiveSet) p);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
