package com.wellarel.commons.print.template;

import com.wellarel.commons.print.Page;
import com.wellarel.commons.print.PageSource;

import java.awt.print.PageFormat;
import java.util.ArrayList;

public class Root extends VerticalFlow {

    protected int minSpaceAllowance() {
        // Reserves 72 units, one inch at 72 units per inch for java.awt.print.
        return 72;
    }

    //True if the first primitive not yet validated is a PageSource
    public boolean startsWithPageSource() {
        int i;

        // Skips the prefix of primitives that are already validated. This assumes validation
        // proceeds in list order.
        for (i = 0; i < primitives.size() && primitives.get(i).validated; i++) ;

        return (i < primitives.size() && primitives.get(i) instanceof PageSource);
    }

    //Validates the run of PageSources that follows the already validated primitives
    public java.util.List<Page> validatePageSources(int firstPageIndex, PageFormat pf) {
        java.util.List<Page> pages = new ArrayList<Page>();
        int i;
        for (i = 0; i < primitives.size() && primitives.get(i).validated; i++) ;

        while (i < primitives.size() && primitives.get(i) instanceof PageSource) {
            // Page indexes continue on from the pages already produced in this call.
            pages.addAll(((PageSource) primitives.get(i)).validatePages(firstPageIndex + pages.size(), pf));
            //move on once this source is fully validated
            if (primitives.get(i).validated) {
                i++;
            }
        }

        //If we got to the end then we are done
        validated = i == primitives.size();
        return pages;
    }
}
