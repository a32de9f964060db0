package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Location;
import com.wellarel.commons.print.Page;

/**
 * A location that contains information on both its parent, and the object it is based on.
 */
public abstract class FDLocation extends Location {

    /**
     * Page may be null, as for chapter locations that have no page of their own.
     */
    protected FDLocation(Page page, Location parent) {
        super(page, parent);
    }

    /**
     * The object whose print style applies at this location.
     */
    public abstract Stylable getStylable();

}
