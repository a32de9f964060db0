/*
 * A layout template whose content is a single Root flow, read from an optional "root" element; its
 * error form wraps the message in a root.
 */
package com.wellarel.commons.print.template;

import org.simpleframework.xml.Element;

public class RootedTemplate extends LayoutTemplate {

    @Element(name = "root", required = false)
    public Root root;

    public void addTo(LayoutTemplate lt) {
        super.addTo(lt);
        // A null root leaves the target template's root as it was.
        if (root != null && lt instanceof RootedTemplate) {
            ((RootedTemplate) lt).root = root;
        }
    }

    @Override
    public RootedTemplate initErrorTemplate(String s) {
        super.initErrorTemplate(s);
        root = new Root();
        root.add(new Text(s, 0, 0, "plain"));
        return this;
    }
}
