package com.wellarel.fastdraw.print;

import com.wellarel.fastdraw.drawing.Play;

/**
 * Locator object for a Play.
 */
public class PlayLocation extends FDLocation {

    private Play play;

    public PlayLocation(SectionLocation parent, Play play) {
        super(null, parent);
        this.play = play;
    }

    /**
     * Return the play name
     */
    public String getName() {
        return play.getName();
    }

    /**
     * Return the SectionLocation that owns this play location.
     */
    public SectionLocation getParent() {
        return (SectionLocation) super.getParent();
    }

    /**
     * Return the Stylable object that can be used to render
     * the current object.
     */
    public Stylable getStylable() {
        // Plays are rendered with their section's style.
        return getParent().getStylable();
    }

    /**
     * Return the play target of this location
     */
    public Play getPlay() {
        return play;
    }

    /**
     * Return the object type
     */
    public String getType() {
        return "Play";
    }

    public boolean equals(Object obj) {
        if (super.equals(obj) && obj instanceof PlayLocation) {
            // Two locations are equal only if they hold the same Play instance, not just an equal
            // one.
            return ((PlayLocation) obj).getPlay() == play;
        } else {
            return false;
        }
    }

}
