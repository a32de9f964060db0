package com.wellarel.commons.print.template.elements;

import com.wellarel.commons.print.template.PrimitiveSet;

/**
 * The format of a text topic: the primitives a template lays out for a topic of type "text",
 * read from a <code>&lt;textElement&gt;</code> of the template and looked up by its id.
 */
public class TextElement extends PrimitiveSet {
}
