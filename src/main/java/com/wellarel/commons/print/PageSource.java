/*
 * Produces validated pages for a page number and page format.
 */
package com.wellarel.commons.print;

import java.awt.print.PageFormat;
import java.util.List;

public interface PageSource
{
	public List<Page> validatePages(int pageNumber, PageFormat format);
}
