package com.wellarel.commons.print.template.elements;

import com.wellarel.commons.print.template.PrimitiveSet;

/**
 * The format of a table topic: the primitives a template lays out for a topic of type "table",
 * read from a <code>&lt;tableElement&gt;</code> of the template and looked up by its id.
 */
public class TableElement extends PrimitiveSet {
}
