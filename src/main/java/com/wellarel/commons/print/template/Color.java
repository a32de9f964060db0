package com.wellarel.commons.print.template;

import com.wellarel.commons.datatree.DataTree;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;

/**
 * This class associates a color name with a color so you can reference colors by a user-friendly handy dandy name.
 */
public class Color {

  //REQUIRED: This is the internal name by which the color is referenced. It cannot be changed.
  @Attribute(required=true)
  public String id;

  //OPTIONAL: The friendly name for the color
  @Attribute(required=false)
  public String name;

  //OPTIONAL: The color hexadecimal specifier, without the pound sign prefix.
  @Attribute(required=false)
  public String hex;

  /**
   * The color that corresponds to this instance's hex string. The color is only generated on demand and cached from
   * then on. In the odd instance that hex string is not a valid color specifier, black is used.
   */
  @Transient
  private java.awt.Color color;

  /**
   * This noarg constructor is required for persistence.
   */
  public Color() {
    super();
  }

  public Color(String id, String hex) {
    this.id = id;
    this.hex = hex;
  }

  /**
   * The parsed color is cached after first use, so changing hex afterwards does not change the
   * returned color.
   */
  public java.awt.Color getColor() {
    if (this.color == null) {
      try {
        // The hex string is read as a 24-bit RGB value with no alpha, so "FF0000" becomes red. A
        // null or malformed hex falls back to black.
        this.color = new java.awt.Color(Integer.parseInt(this.hex.toUpperCase(), 16));
      } catch (Exception e) {
        this.color = java.awt.Color.black;
      }
    }
    return this.color;
  }

  /**
   * Writes the color name and value to the tree so it can be persisted.
   *
   * @param tree The data tree to which the color definition will be written.
   */
  public void save(DataTree tree) {
    tree.put(this.id, this.hex);
  }

  private Color(String id, DataTree tree) {
    this.id = id;
    // The current hex, null for a new instance, is used as the default when the tree has no string
    // for this id.
    this.hex = tree.getString(id, this.hex);
  }

  /**
   * Reads a color name/color value pair from the specified tree into a new instance.
   *
   * @param id The color name to read.
   * @param tree The tree from which to read the color name and value.
   * @param defaultColor A color definition with default values for what's not in the tree.
   *
   * @return A new Color instance if the name exists in the tree, null otherwise.
   */
  public static Color load(String id, DataTree tree, Color defaultColor) {
    // A null tree is treated like a missing entry, and both return null.
    if (tree == null) {
      return null;
    } else if (tree.get(id) != null) {
      Color readColor = new Color(id, tree);
      if (defaultColor != null) {
        // Only the friendly name is taken from the default. The hex always comes from the tree.
        readColor.name = defaultColor.name;
      }
      return readColor;
    } else {
      return null;
    }
  }

  /**
   * Removes a color name and value from the specified tree.
   *
   * @param id The color name to remove.
   * @param tree The tree from which to remove the name/value pair.
   */
  public static void delete(String id, DataTree tree) {
    tree.remove(id);
  }

  /**
   * @return The color name if it's not null, otherwise the id. The id must be initialized, therefore the friendly name
   * should never be null. Subclasses may not allow the name to be null or even changed, but the nullity is accounted
   * here because the generic case does not.
   */
  public String getFriendlyName() {
    return this.name != null ? this.name : this.id;
  }

  /**
   * Equality compares id and hex only and ignores the name. No hashCode override is present, so
   * equal colors may still hash differently.
   */
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }

    Color color = (Color) o;

    if (hex != null ? !hex.equals(color.hex) : color.hex != null) { return false; }
    if (id != null ? !id.equals(color.id) : color.id != null) { return false; }

    return true;
  }

  public String toString() {
    return getFriendlyName() + ": " + this.hex;
  }

}
