/*
 * Holds a page layout read from XML through Simple XML annotations: page attributes, font
 * families, fonts, colors, primitive sets for pages and topics, and text, list and table element
 * formats keyed by id. addTo merges this template into another one. The destination keeps any
 * attribute it already has and gains this template's fonts, colors and primitives. getElementById
 * finds an element format by kind and id, falling back first to the element with a null id and
 * then to an ErrorPrimitiveSet that carries a message. The static helpers walk primitive trees to
 * find ContentBlocks and their vertical offset.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.print.TemplateManager;
import com.wellarel.commons.print.template.elements.ListElement;
import com.wellarel.commons.print.template.elements.TableElement;
import com.wellarel.commons.print.template.elements.TextElement;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Transient;

/**
 * A page layout template: page settings, fonts, colors, page and topic primitives
 * and the formats of text, list and table elements.
 */

public abstract class LayoutTemplate {
	/**
	 * Marker subclass that lets getElementById tell a fallback set it built itself from a real
	 * default element, so that only a built set has its message rewritten.
	 */
	static public class ErrorPrimitiveSet extends PrimitiveSet {};
	/**
	 * Not serialized, so it must be set through setTemplateFolder before toString, which
	 * dereferences it.
	 */
	@Transient
	private File    templateFolder;
	@Attribute(required=false)
	public String   base;
	@Attribute(required=false)
	public String   name;
	/**
	 * These boxed attributes stay null when absent from the XML, and addTo treats null as unset
	 * and fills it from the other template.
	 */
	@Attribute(required=false)
	public Integer  pagewidth      = null;
	@Attribute(required=false)
	public Integer  pageheight     = null;
	@Attribute(required=false)
	public String   orientation    = null;
	@Attribute(required=false)
	public Integer  topicgap       = null;
	@Attribute(required=false)
	public Integer  columngap      = null;
	@Attribute(required=false)
	public String   columngapcolor = null;
	@Attribute(required=false)
	public String   orphanControl  = null;
	/**
	 * Starts with three built-in families. Being a HashSet, its iteration order decides which
	 * entry getFontFamily falls back to.
	 */
	@ElementList(required=false,
                 name="fontfamily",
                 inline=true)
	public Set<Fontfamily>     fontfamilies = new HashSet<Fontfamily>(Arrays.asList(new Fontfamily[] { new Fontfamily("Serif", "Serif"),
                                                                                                          new Fontfamily("Sans Serif", "SansSerif"),
                                                                                                          new Fontfamily("Monospaced", "Monospaced") }));
	/**
	 * Order matters: fonts.get(0) is the fallback in getFont and the font of the error text in
	 * getElementById, and both throw IndexOutOfBoundsException when the list is empty.
	 */
	@ElementList(required=false,
                 name="font",
                 inline=true)
	public java.util.List<Font>          fonts        = new ArrayList<Font>();
	@ElementList(required=false,
                 name="color",
                 inline=true)
	public java.util.List<Color>         colors       = new ArrayList<Color>();
	/**
	 * Each set starts empty rather than null, so addTo can append to its primitives without null
	 * checks.
	 */
	@Element(required=false)
	public PrimitiveSet        allPages     = new PrimitiveSet();
	@Element(required=false)
	public PrimitiveSet        firstPage    = new PrimitiveSet();
	@Element(required=false)
	public PrimitiveSet        otherPages   = new PrimitiveSet();
	@Element(required=false)
	public PrimitiveSet        allTopics    = new PrimitiveSet();
	@Element(required=false)
	public PrimitiveSet        fullTopic    = new PrimitiveSet();
	@Element(required=false)
	public PrimitiveSet        halfTopic    = new PrimitiveSet();
	@ElementList(required=false,
                 name="textElement",
                 inline=true,
                 type=TextElement.class)
	public java.util.List<TextElement>   textElements = new ArrayList<TextElement>();

	/**
	 * Linear scan that returns the first element whose id equals the argument, or null. A null id
	 * matches only an element whose id is also null, which acts as the default; the list and table
	 * lookups below follow the same rule.
	 */
	public TextElement getTextElementById(String id) {
		for (TextElement te : textElements) {
			if ((id == null) && (te.id == null))
				return te;
			if ((id != null) && id.equals(te.id))
				return te;
		}
		return null;
	}
	@ElementList(required=false,
                 name="listElement",
                 inline=true,
                 type=ListElement.class)
	public java.util.List<ListElement>   listElements = new ArrayList<ListElement>();

	public ListElement getListElementById(String id) {
		for (ListElement te : listElements) {
			if ((id == null) && (te.id == null))
				return te;
			if ((id != null) && id.equals(te.id))
				return te;
		}
		return null;
	}
	@ElementList(required=false,
                 name="tableElement",
                 inline=true,
                 type=TableElement.class)
	public java.util.List<TableElement>  tableElements = new ArrayList<TableElement>();

	public TableElement getTableElementById(String id) {
		for (TableElement te : tableElements) {
			if ((id == null) && (te.id == null))
				return te;
			if ((id != null) && id.equals(te.id))
				return te;
		}
		return null;
	}

	/**
	 * "<default>" is an alias for the null id, and a kind other than text, list or table leaves
	 * element null. Example: ("text", "intro") with no "intro" element recurses once with a null
	 * id. If a default text element exists it is returned; otherwise an error set is built and its
	 * message becomes "Cannot find textElement named intro". The recursion never goes deeper than
	 * one level, because the inner call has a null id.
	 */
	public PrimitiveSet getElementById(String primitive, String id) {
		if ("<default>".equals(id))
			id = null;
		PrimitiveSet element = null;
		if ("text".equals(primitive))
			element = getTextElementById(id);
		else if ("list".equals(primitive))
			element = getListElementById(id);
		else if ("table".equals(primitive))
			element = getTableElementById(id);

		if (element == null) {
			if (id != null) {
				element = getElementById(primitive, null);
				// A real default element is returned untouched; only a freshly built error set
				// gets the more specific message.
				if (element instanceof ErrorPrimitiveSet) {
					((Text)element.get(0)).setText("Cannot find " + primitive + "Element named " + id);
				}
			} else {
				element = new ErrorPrimitiveSet();
				// Needs at least one font, since the message text uses the id of fonts.get(0).
				element.add(new Text("Cannot find default " + primitive + "Element", 0, 0, fonts.get(0).id));
			}
		}
		return element;
	}

	/**
	 * Attributes are copied only where dest has null, so values already in dest win. Fonts and
	 * colors are appended without checking for duplicates.
	 */
	public void addTo(LayoutTemplate dest) {
		if (dest.pagewidth      == null) dest.pagewidth      = pagewidth     ;
		if (dest.pageheight     == null) dest.pageheight     = pageheight    ;
		if (dest.orientation    == null) dest.orientation    = orientation   ;
		if (dest.topicgap       == null) dest.topicgap       = topicgap      ;
		if (dest.columngap      == null) dest.columngap      = columngap     ;
		if (dest.columngapcolor == null) dest.columngapcolor = columngapcolor;
		if (dest.name           == null) dest.name           = name          ;
		if (dest.orphanControl  == null) dest.orphanControl  = orphanControl ;

		dest.fontfamilies.addAll(fontfamilies);
		dest.fonts       .addAll(fonts      );
		dest.colors      .addAll(colors     );
		// addAll puts the same Primitive objects into both templates, so changing one afterwards
		// affects the other.
		dest.allPages    .primitives.addAll(allPages    .primitives);
		dest.firstPage   .primitives.addAll(firstPage   .primitives);
		dest.otherPages  .primitives.addAll(otherPages  .primitives);
		dest.allTopics   .primitives.addAll(allTopics   .primitives);
		dest.fullTopic   .primitives.addAll(fullTopic   .primitives);
		dest.halfTopic   .primitives.addAll(halfTopic   .primitives);

		// An element missing from dest is added as a copy, with its id set on the copy so later
		// lookups in dest find it. An element that already exists gets this template's primitives
		// appended after its own.
		for (TextElement te : textElements) {
			TextElement t = dest.getTextElementById(te.id);
			if (t == null) {
				t = (TextElement)te.copy();
				t.id = te.id;
				dest.textElements.add(t);
			} else {
				t.primitives.addAll(te.primitives);
			}
		}
		for (ListElement te : listElements) {
			ListElement t = dest.getListElementById(te.id);
			if (t == null) {
				t = (ListElement)te.copy();
				t.id = te.id;
				dest.listElements.add(t);
			} else {
				t.primitives.addAll(te.primitives);
			}
		}
		for (TableElement te : tableElements) {
			TableElement t = dest.getTableElementById(te.id);
			if (t == null) {
				t = (TableElement)te.copy();
				t.id = te.id;
				dest.tableElements.add(t);
			} else {
				t.primitives.addAll(te.primitives);
			}
		}
	}

	/**
	 * Returns the family whose id equals the argument. Otherwise it prints a warning and returns
	 * the first entry in the set's iteration order, which throws when the set is empty.
	 */
	public Fontfamily getFontFamily(String family) {
		for (Fontfamily ff : fontfamilies) {
			if (ff.id.equals(family))
				return ff;
		}
		System.err.printf("Unknown Font Family '%s'%n", family);
		return (Fontfamily)fontfamilies.toArray()[0];
	}

	/**
	 * A matching font is returned after resolveFont(this). The fallback, fonts.get(0), is returned
	 * without being resolved.
	 */
	public Font getFont(String name, Resolver res) {
		for (Font f : fonts) {
			if (f.id.equals(name))
				return f.resolveFont(this);
		}
		System.err.printf("Unknown Font '%s'%n", name);
		return fonts.get(0);
	}

	/**
	 * Returns null when no color has this id; the overload below maps that case to black.
	 */
	public Color getColor(String color) {
		for (Color c : colors) {
			if (c.id.equals(color))
				return c;
		}
		return null;
	}

	/**
	 * Both a null id and an unknown id give black, so callers always get a usable color.
	 */
	public java.awt.Color getColor(String id, Resolver res) {
		if (id == null)
			return java.awt.Color.black;
		Color c = getColor(id);
		if (c != null)
			return c.getColor();
		return java.awt.Color.black;
	}

	static public ContentBlock getContentBlock(PrimitiveSet set) {
		return getContentBlock(set, null);
	}
	/**
	 * Depth-first search that returns the first ContentBlock with a matching id, or any
	 * ContentBlock when id is null. When a ContentBlock does not match, p is reassigned to its
	 * inner primitives so the PrimitiveSet branch below searches inside it.
	 */
	static public ContentBlock getContentBlock(PrimitiveSet set, String id) {
		for (Primitive p : set.primitives) {
			if (p instanceof ContentBlock) {
				if ((id == null) || id.equals(((ContentBlock)p).id))
					return (ContentBlock)p;
				else
					p = ((ContentBlock)p).primitives;
			}
			if (p instanceof PrimitiveSet) {
				ContentBlock r = getContentBlock((PrimitiveSet)p, id);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	static public java.util.List<ContentBlock> getContentBlocks(java.util.List<ContentBlock> list, PrimitiveSet set) {
		return getContentBlocks(list, set, null);
	}
	/**
	 * Collects every matching ContentBlock in pre-order, including ones nested inside a block that
	 * already matched, since the search always continues into a block's primitives. Returns the
	 * list it was given, so calls can be chained.
	 */
	static public java.util.List<ContentBlock> getContentBlocks(java.util.List<ContentBlock> list, PrimitiveSet set, String id) {
		for (Primitive p : set.primitives) {
			if (p instanceof ContentBlock) {
				if ((id == null) || id.equals(((ContentBlock)p).id))
					list.add((ContentBlock)p);
				p = ((ContentBlock)p).primitives;
			}
			if (p instanceof PrimitiveSet)
				getContentBlocks(list, (PrimitiveSet)p, id);
		}
		return list;
	}

	static public int getContentBlockOffset(PrimitiveSet set) {
		return getContentBlockOffset(set, 0);
	}

	/**
	 * Returns the y of the first ContentBlock plus the accumulated offsets of its enclosing
	 * containers, or Integer.MIN_VALUE when there is none. A Rectangle adds its y and its top
	 * inset: for y 10 and top 5, a block at y 20 gives 35.
	 */
	static public int getContentBlockOffset(PrimitiveSet set, int offset) {
		for (Primitive p : set.primitives) {
			if (p instanceof ContentBlock)
				return offset + ((ContentBlock)p).y;
			// A Rectangle is passed on as a PrimitiveSet, so it is one; testing for it before the
			// PrimitiveSet branch is what makes its y and top inset count toward the offset.
			if (p instanceof Rectangle) {
				int r = getContentBlockOffset((Rectangle)p, offset + ((Rectangle)p).y + ((Rectangle)p).insets.top);
				if (r != Integer.MIN_VALUE)
					return r;
			}
			if (p instanceof PrimitiveSet) {
				int r = getContentBlockOffset((PrimitiveSet)p, offset);
				if (r != Integer.MIN_VALUE)
					return r;
			}
		}

		return Integer.MIN_VALUE;
	}

	public File getTemplateFolder() {
		return templateFolder;
	}

	public void setTemplateFolder(File templateFolder) {
		this.templateFolder = templateFolder;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}


	private TemplateManager templateManager;

	/**
	 * Names the template after its parent folder and appends " - " plus its own folder name when
	 * the parent holds more than one subdirectory. Example: Invoice/A4 and Invoice/Letter give
	 * "Invoice - Letter"; a lone Invoice/Letter gives "Invoice". listFiles returns null when the
	 * parent cannot be listed, and the .length call then throws.
	 */
	public String toString() {
		String folder = "";
		if (templateFolder.getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		}).length > 1)
			folder = " - " + templateFolder.getName();
		return templateFolder.getParentFile().getName() + folder;
	}

	/**
	 * Fills this template with a black color, a 12-point font named "msg", and an allPages set
	 * that shows msg at (40, 40) above a ContentBlock. allTopics gets an empty ContentBlock.
	 * Returns this for chaining.
	 */
	public LayoutTemplate initErrorTemplate(String msg) {
		name = "Error Template";
		Color c = new Color("black", "000000");
		colors.add(c);
		Fontfamily   f0 = new Fontfamily("plain", "SansSerif"       ); fontfamilies.add(f0);
		Font         f1 = new Font(      "msg", "plain", 12.0f); fonts        .add(f1);
		allTopics.add(new ContentBlock());
		allPages .add(new Text(msg, 40, 40, "msg"));
		allPages .add(new ContentBlock(40, 100, -40, -40));

		return this;
	}
}
