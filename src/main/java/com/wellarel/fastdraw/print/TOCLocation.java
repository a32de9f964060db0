/*
 * Location of a playbook's table of contents page, with a fixed name and type, taking its style
 * from the parent playbook location it is built with.
 */
package com.wellarel.fastdraw.print;

import com.wellarel.commons.print.Page;

public class TOCLocation extends FDLocation {

	public TOCLocation(Page page, PlaybookLocation parent) {
		super(page, parent);
	}

	@Override
	public String getName() {
		return "Table of Contents";
	}

	@Override
	public String getType() {
		return "Table of Contents";
	}

	@Override
	public Stylable getStylable() {
		return getParent().getStylable();
	}

	@Override
	public PlaybookLocation getParent() {
		return (PlaybookLocation) super.getParent();
	}

}
