package com.wellarel.commons.print.template.elements;

import com.wellarel.commons.print.template.PrimitiveSet;

/**
 * The format of a list topic: the primitives a template lays out for a topic of type "list",
 * read from a <code>&lt;listElement&gt;</code> of the template and looked up by its id.
 */
public class ListElement extends PrimitiveSet {
}
