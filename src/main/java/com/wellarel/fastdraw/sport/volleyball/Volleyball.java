/*
 * Plugs volleyball into the SportModule framework. It names the classes to use for the court
 * editor, court factory, palette, fast-add source and motion rules, and supplies sport-specific
 * defaults. Only the court factory is kept as a live object: it is built once in the constructor
 * and returned by getCourtFactory. The other collaborators are passed back only as Class objects.
 */
package com.wellarel.fastdraw.sport.volleyball;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.GenericPalette;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtEditor;
import com.wellarel.fastdraw.sport.volleyball.court.VolleyballCourtFactory;

public class Volleyball extends SportModule {

    private final VolleyballCourtFactory factory;

    /**
     * The factory is created once per module, and getCourtFactory always returns this same object.
     * It is a separate instance from the static factory that VolleyballCourt uses.
     */
    public Volleyball() {
        factory = new VolleyballCourtFactory();
    }

    @Override
    protected Class<VolleyballCourtEditor> getCourtEditorClass() {
        return VolleyballCourtEditor.class;
    }

    /**
     * Returns the same class as the field built in the constructor, so the class and the instance
     * stay consistent.
     */
    @Override
    protected Class<? extends CourtFactory> getCourtFactoryClass() {
        return VolleyballCourtFactory.class;
    }

    @Override
    protected Class<? extends StencilPalette> getPaletteClass() {
        return GenericPalette.class;
    }

    @Override
    protected Class<? extends FastAddSource> getFastAddSourceClass() {
        return GenericFastAddSource.class;
    }

    @Override
    protected Class<? extends FastMotionRules> getFastMotionRulesClass() {
        return GenericFastMotionRules.class;
    }

    @Override
    public String defaultCategory() {
        return "Plays";
    }

    /**
     * This method and the next give fixed defaults: two columns, and at least three frames for
     * each play.
     */
    @Override
    public int getDefaultColumnCount() {
        return 2;
    }

    /**
     * @return the minimum number of frames per play
     */
    @Override
    public int getMinimumFramesPerPlay() {
        return 3;
    }

    @Override
    public Sport getSport() {
        return Sport.VOLLEYBALL;
    }

    @Override
    public CourtFactory getCourtFactory() {
        return factory;
    }
}
