package com.wellarel.fastdraw.print;

import com.wellarel.fastdraw.playbook.Playbook;

/**
 * Locator object for a Playbook.
 */
public class PlaybookLocation extends FDLocation {

    private Playbook playbook;

    public PlaybookLocation(Playbook pb) {
        // A playbook location is always the root and has no parent.
        super(null, null);
        this.playbook = pb;
    }

    /**
     * Returns the playbook reference
     */
    public Playbook getPlaybook() {
        return playbook;
    }

    /**
     * Return the Stylable object that can be used to render
     * the current object.
     */
    public Stylable getStylable() {
        // The playbook itself supplies the style used to render it.
        return playbook;
    }

    /**
     * Return a playbook title name
     */
    public String getName() {
        return playbook.getTitle();
    }

    /**
     * Return the object type
     */
    public String getType() {
        return "Playbook";
    }

    public boolean equals(Object obj) {
        if (super.equals(obj) && obj instanceof PlaybookLocation) {
            // Equality requires the same Playbook instance.
            return ((PlaybookLocation) obj).getPlaybook() == playbook;
        } else {
            return false;
        }
    }

}
