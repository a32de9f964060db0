/*
 * Describes one named text style for print templates and stores it in a DataTree. The XML
 * attributes or a saved tree provide the family name, size, style flags, spacing and color. save
 * and load keep each font under a child tree named by its id, and delete only marks that entry
 * hidden. Before rendering, resolveFont turns the color string into fontColor. getFont asks the
 * family for the face that matches bold and italic, sizes it, and caches it until invalidate
 * clears it.
 */
package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;

import java.awt.Color;
import java.text.DecimalFormat;

import org.simpleframework.xml.Attribute;

public class Font {
    @Attribute(required = true)
    public String id;
    @Attribute(required = true)
    public String family;
    @Attribute(required = true)
    public float size;
    @Attribute(required = false)
    public String name; // the id is fine, but the user can choose this
    /**
     * multiplier
     */
    @Attribute(required = false)
    public float characterspacing = 1f;
    @Attribute(required = false)
    public float linespacing = 0f;
    @Attribute(required = false)
    public float wordspacing = 0f;
    @Attribute(required = false)
    public boolean bold = false;
    @Attribute(required = false)
    public boolean italic = false;
    @Attribute(required = false)
    public boolean underline = false;
    @Attribute(required = false)
    public boolean scalable = false;
    @Attribute(required = false)
    public String color = null;

    /**
     * These arrays run in parallel: sizeSizes[i] is the point size that getSizeName shows as
     * sizeLabels[i]. Both must keep the same length and order.
     */
    public static final String[] sizeLabels = new String[] { "Extra Small", "Small", "Medium", "Large", "Extra Large" };
    public static final int[] sizeSizes = { 6, 10, 14, 24, 36 };

    public Font() {
    }

    /**
     * Each getter falls back to the field's current value, so the initializers act as defaults for
     * keys missing from the tree. The id comes from the subtree's name. Neither name nor the color
     * string is read here.
     */
    private Font(DataTree data) {
        id = data.getName();
        family = data.getString("family");
        size = data.getFloat("size", size);
        bold = data.getBoolean("bold", bold);
        italic = data.getBoolean("italic", italic);
        underline = data.getBoolean("underline", underline);
        characterspacing = data.getFloat("characterspacing", characterspacing);
        wordspacing = data.getFloat("wordspacing", wordspacing);
        linespacing = data.getFloat("linespacing", linespacing);
        scalable = data.getBoolean("scalable", scalable);
        // A stored color is a plain RGB integer and goes straight into fontColor. resolveFont then
        // keeps that color instead of the color string.
        Integer i = data.getInteger("color", null);
        if (i != null) {
            fontColor = new Color(i);
        }
    }

    public Font(String id, String family, float size) {
        this.id = id;
        this.family = family;
        this.size = size;
    }

    public void save(DataTree tree) {
        // The fields go under a child tree keyed by id, the same key that load and delete look up.
        DataTree data = tree.putDataTree(id);
        data.put("family", family);
        data.put("size", size);
        data.put("bold", bold);
        data.put("italic", italic);
        data.put("underline", underline);
        data.put("characterspacing", characterspacing);
        data.put("wordspacing", wordspacing);
        data.put("linespacing", linespacing);
        data.put("scalable", scalable);
        // Writing hidden=false undoes an earlier delete, so a saved font can be loaded again.
        data.put("hidden", false);

        if (fontColor != null) {
            // getRGB keeps alpha in its top byte. The mask keeps only the 24 RGB bits, e.g. opaque
            // red 0xFFFF0000 is stored as 0xFF0000, and new Color(int) reads it back as opaque.
            data.put("color", fontColor.getRGB() & 0xFFFFFF);
        } else {
            // Removing the key stops a color from an earlier save from surviving once the color
            // has been cleared.
            data.remove("color");
        }
    }

    /**
     * Returns null when the tree or the entry is missing, or when the entry is marked hidden. The
     * stored data holds no display name, so the name is taken from baseFont when one is given.
     */
    public static Font load(String id, DataTree tree, Font baseFont) {
        DataTree data = getFontData(id, tree);
        if (data == null) {
            return null;
        }
        if (data.getBoolean("hidden")) {
            return null;
        }
        Font font = new Font(data);
        if (baseFont != null) {
            font.name = baseFont.name;
        }
        return font;
    }

    private static DataTree getFontData(String id, DataTree tree) {
        if (tree == null) {
            return null;
        }
        DataTree data = tree.getDataTree(id);
        if (data == null) {
            return null;
        }
        return data;
    }

    /**
     * Deletion is soft: the entry stays in the tree with hidden set, which makes load return null
     * until a later save clears the flag.
     */
    public static void delete(String id, DataTree tree) {
        DataTree data = getFontData(id, tree);
        if (data != null) {
            data.put("hidden", true);
        }
    }

    /**
     * Resolves the color string into fontColor once. A named template color is tried first, then
     * the string as hex RGB, e.g. "FF8000" parses to 0xFF8000. A parse failure is only logged and
     * leaves fontColor null. A fontColor that already exists, such as one loaded from the tree, is
     * kept. Returns this so calls can be chained.
     */
    public Font resolveFont(LayoutTemplate template) {
        if (color != null && fontColor == null) {
            fontColor = template.getColor(color, null);
            if (fontColor == null) {
                try {
                    int c = Integer.parseInt(color, 16);
                    fontColor = new Color(c);
                } catch (Exception e) {
                    System.err.println("Couldn't resolve color: "+color);
                }
            }
        }
        return this;
    }

    /**
     * fontColor survives invalidate, while the cached family and AWT font below are dropped by it.
     */
    private Color fontColor = null;
    private Fontfamily fontFamily;
    private java.awt.Font font;

    /**
     * The family is looked up once and cached. Later calls ignore the template passed in until
     * invalidate runs.
     */
    public Fontfamily getFontFamily(LayoutTemplate template) {
        if (fontFamily == null) {
            fontFamily = template.getFontFamily(family);
        }
        return fontFamily;
    }

    /**
     * Picks the family face that matches bold and italic and sizes it with deriveFont(size). The
     * result is cached like the family, so changes to size or the style fields take effect only
     * after invalidate.
     */
    public java.awt.Font getFont(LayoutTemplate template) {
        if (font == null) {
            if (bold && italic) {
                font = getFontFamily(template).getBoldItalicFont(template).deriveFont(size);
            } else if (bold) {
                font = getFontFamily(template).getBoldFont(template).deriveFont(size);
            } else if (italic) {
                font = getFontFamily(template).getItalicFont(template).deriveFont(size);
            } else {
                font = getFontFamily(template).getRegularFont(template).deriveFont(size);
            }
        }

        return font;
    }

    public void invalidate() {
        font = null;
        fontFamily = null;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * Unlike getFont, these accessors ignore bold and italic and derive a new sized font on every
     * call. Only the family's base face is cached.
     */
    public java.awt.Font getRegularFont(LayoutTemplate template) {
        return getFontFamily(template).getRegularFont(template).deriveFont(size);
    }

    public java.awt.Font getItalicFont(LayoutTemplate template) {
        return getFontFamily(template).getItalicFont(template).deriveFont(size);
    }

    public java.awt.Font getBoldFont(LayoutTemplate template) {
        return getFontFamily(template).getBoldFont(template).deriveFont(size);
    }

    public java.awt.Font getBoldItalicFont(LayoutTemplate template) {
        return getFontFamily(template).getBoldItalicFont(template).deriveFont(size);
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Scalable fonts report "Auto". A size that exactly matches a preset gives its label, e.g. 14
     * gives "Medium". Any other size is printed with at most one decimal, e.g. 9 gives "9pt" and
     * 12.5 gives "12.5pt".
     */
    public String getSizeName() {
        if (scalable) {
            return "Auto";
        }
        for (int i = 0; i < sizeSizes.length; i++) {
            if (size == sizeSizes[i]) {
                return sizeLabels[i];
            }
        }
        return new DecimalFormat("##.#").format(size) + "pt";
    }

    public String getFriendlyName() {
        if (name != null) {
            return name;
        }
        return id;
    }

    /**
     * Compares the style fields, family, id and the resolved fontColor. The color string and the
     * display name are not compared, so fonts that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Font font = (Font) o;

        if (bold != font.bold) return false;
        if (Float.compare(font.characterspacing, characterspacing) != 0) return false;
        if (italic != font.italic) return false;
        if (Float.compare(font.linespacing, linespacing) != 0) return false;
        if (Float.compare(font.size, size) != 0) return false;
        if (underline != font.underline) return false;
        if (Float.compare(font.wordspacing, wordspacing) != 0) return false;
        if (family != null ? !family.equals(font.family) : font.family != null) return false;
        if (id != null ? !id.equals(font.id) : font.id != null) return false;
        if (scalable != font.scalable) return false;

        if (fontColor != null ? !fontColor.equals(font.fontColor) : font.fontColor != null) return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFriendlyName()).append(": ").append(family).append(" ").append(getSizeName());
        if (bold) sb.append(",bold");
        if (italic) sb.append(",italic");
        if (underline) sb.append(",underline");
        // characterspacing is a multiplier shown as a percentage, e.g. 1.5 appears as ",spacing
        // 150.0%".
        if (characterspacing != 1f) sb.append(",spacing ").append(characterspacing * 100).append("%");
        if (wordspacing != 0f) sb.append(",word space ").append(wordspacing);
        if (linespacing != 0f) sb.append(",line space ").append(linespacing);
        return sb.toString();
    }
}
