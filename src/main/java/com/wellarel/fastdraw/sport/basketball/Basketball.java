/*
 * Basketball's module binds the basketball court factory, editor, palette, fast-add source and
 * motion rules. It also overrides the base defaults: each frame has its own court, positions are
 * off, two columns are shown by default, and a play needs at least six frames.
 */
package com.wellarel.fastdraw.sport.basketball;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtEditor;
import com.wellarel.fastdraw.sport.basketball.court.BasketballCourtFactory;

public class Basketball extends SportModule
{
    @Override
    protected Class<? extends CourtEditor> getCourtEditorClass()
    {
        return BasketballCourtEditor.class;
    }

    @Override
    protected Class<? extends CourtFactory> getCourtFactoryClass()
    {
        return BasketballCourtFactory.class;
    }

    @Override
    protected Class<? extends StencilPalette> getPaletteClass()
    {
        return BasketballPalette.class;
    }

    @Override
    protected Class<? extends FastAddSource> getFastAddSourceClass()
    {
        return BasketballFastAddSource.class;
    }

    @Override
    protected Class<? extends FastMotionRules> getFastMotionRulesClass()
    {
        return BasketballFastMotionRules.class;
    }

    /**
     * Default category name; isCategoryUsed keeps the inherited false.
     */
    public String defaultCategory()
    {
        return "Plays";
    }

    @Override
    public boolean isCourtPerFrame() { return true; }

    @Override
    public boolean isPositionsUsed() { return false; }

    @Override
    public int getDefaultColumnCount() { return 2; }

    @Override
    public int getMinimumFramesPerPlay() { return 6; }

    @Override
    public Sport getSport() { return Sport.BASKETBALL; }

    /**
     * This instance is created directly and held per module object, apart from the CourtFactory
     * binding in configure, which Guice constructs on its own. Because SportFeatureSelector keeps
     * one static Basketball module, every caller of getCourtFactory gets this same factory.
     */
    private BasketballCourtFactory factory = new BasketballCourtFactory();

    @Override
    public CourtFactory getCourtFactory() { return factory; }
}
