/*
 * A contract for playbook elements that carry, and can be given, a print style.
 */
package com.wellarel.fastdraw.print;

public interface Stylable {
    public PrintStyle getStyle();
    public void setStyle(PrintStyle style);
    public String getStyleId();
    public Stylable getParent();

    public String getType();
    public String getTitle();
}
