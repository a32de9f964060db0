/*
 * Maps a family id to up to four font files: regular, bold, italic and bold-italic. Each face is
 * loaded lazily as TrueType through the template manager and cached per instance. When a bold or
 * italic file is absent or fails to load, that face is built by applying the AWT style to another
 * face, so only the regular face needs to exist.
 */
package com.wellarel.commons.print.template;

import org.simpleframework.xml.Attribute;

public class Fontfamily {
    @Attribute(required = true)
    public String id;
    @Attribute(required = true)
    public String regular;
    @Attribute(required = false)
    public String bold;
    @Attribute(required = false)
    public String italic;
    @Attribute(required = false)
    public String bolditalic;
    @Attribute(required = false)
    public String name; // the id is fine, but the user can choose this

    public Fontfamily() {
    }

    public Fontfamily(String id, String regular) {
        this.id = id;
        this.name = id;
        this.regular = regular;
    }

    public java.awt.Font getRegularFont(LayoutTemplate template) {
        if (regularFont != null) {
            return regularFont;
        }
        // Only the regular face is enforced, so it always yields a font. It is the base that the
        // other faces fall back to.
        regularFont = resolveFont(template, regular, true);
        return regularFont;
    }

    public java.awt.Font getBoldFont(LayoutTemplate template) {
        if (boldFont != null) {
            return boldFont;
        }
        if (bold != null) {
            boldFont = resolveFont(template, bold, false);
        }
        if (boldFont == null) {
            // When there is no bold file, or it fails to load, bold is made by deriving the BOLD
            // style from the regular face.
            boldFont = getRegularFont(template).deriveFont(java.awt.Font.BOLD);
        }
        return boldFont;
    }

    public java.awt.Font getItalicFont(LayoutTemplate template) {
        if (italicFont != null) {
            return italicFont;
        }
        if (italic != null) {
            italicFont = resolveFont(template, italic, false);
        }
        if (italicFont == null) {
            italicFont = getRegularFont(template).deriveFont(java.awt.Font.ITALIC);
        }
        return italicFont;
    }

    public java.awt.Font getBoldItalicFont(LayoutTemplate template) {
        if (boldItalicFont != null) {
            return boldItalicFont;
        }
        if (bolditalic != null) {
            boldItalicFont = resolveFont(template, bolditalic, false);
        }
        if (boldItalicFont == null) {
            // Falls back to the italic face, which may itself be derived from regular, with both
            // the BOLD and ITALIC styles applied.
            boldItalicFont = getItalicFont(template).deriveFont(java.awt.Font.BOLD | java.awt.Font.ITALIC);
        }
        return boldItalicFont;
    }

    /**
     * Tries to load the name as a TrueType file found through the template manager, and swallows
     * any failure. An optional face then returns null so the caller derives it. An enforced face
     * instead falls back to an AWT font of that name, or to Dialog if construction throws. The
     * 12pt size does not matter, because Font derives the final size.
     */
    private java.awt.Font resolveFont(LayoutTemplate template, String font, boolean enforced) {
        java.awt.Font fnt= null;
        try {
            fnt = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,
                    template.getTemplateManager()
                            .getFile(font,
                                    template.getTemplateFolder()));
            if (fnt != null) {
                return fnt;
            }
        } catch (Exception e) {
        }
        if (!enforced) {
            return null;
        }
        try {
            fnt = new java.awt.Font(font, java.awt.Font.PLAIN, 12);
        } catch (Exception e) {
            // fallback to "Dialog"
            fnt = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
        }
        return fnt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Fontfamily that = (Fontfamily) o;

        // Identity rests on id alone, matching hashCode, so families with the same id but
        // different files are equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return id;
    }

    private java.awt.Font regularFont;
    private java.awt.Font boldFont;
    private java.awt.Font italicFont;
    private java.awt.Font boldItalicFont;

    /**
     * Clearing the caches makes the next getter load the faces from the template again.
     */
    public void invalidate() {
        regularFont = null;
        boldFont = null;
        italicFont = null;
        boldItalicFont = null;
    }
}
