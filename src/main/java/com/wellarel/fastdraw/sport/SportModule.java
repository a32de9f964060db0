/*
 * Base Guice module for one sport. Subclasses name the implementation classes for the court
 * factory, palette, court editor, fast-add source and motion rules, and configure turns those
 * classes into bindings. The module also holds per-sport settings with defaults that subclasses
 * may override. getCurrent fetches the active module through Commons.getInstance.
 */
package com.wellarel.fastdraw.sport;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryProvider;

public abstract class SportModule extends AbstractModule
{
    public static SportModule getCurrent()
    {
        return Commons.getInstance(SportModule.class);
    }

    /**
     * These class hooks are read only inside configure, so they must return usable classes by the
     * time the module is installed.
     */
    protected abstract Class<? extends CourtFactory> getCourtFactoryClass();
    protected abstract Class<? extends StencilPalette> getPaletteClass();
    protected abstract Class<? extends CourtEditor> getCourtEditorClass();
    protected abstract Class<? extends FastAddSource> getFastAddSourceClass();
    protected abstract Class<? extends FastMotionRules> getFastMotionRulesClass();

    public abstract CourtFactory getCourtFactory();
    public abstract String defaultCategory();
    /**
     * The defaults below apply to any sport that does not override them; Basketball, for example,
     * overrides isPositionsUsed to false and getDefaultColumnCount to 2.
     */
    public boolean isPositionsUsed() { return true; }
    public boolean isBuildingBlocksUsed() { return true; }
    public boolean isCategoryUsed() { return false; }
    public boolean isCourtPerFrame() { return false; }
    public boolean isFastBuildUsed() { return true; }
    public boolean isFilterChangedOnNewTeamSeries() { return true; }
    public String getSeriesText() { return "Series"; }
    public String getBallText() { return "Ball"; }
    public int getDefaultColumnCount() { return 1; }
    public abstract int getMinimumFramesPerPlay();
    public abstract Sport getSport();

    /**
     * Final, so subclasses supply only class choices and cannot change which interfaces get bound.
     * Only FastMotionRules is scoped Singleton; the other three bindings carry no scope here, so
     * Guice builds a new instance per injection.
     */
    protected final void configure()
    {
        createEditorBinding();

        bind(StencilPalette.class).to(getPaletteClass());
        bind(CourtFactory.class).to(getCourtFactoryClass());
        bind(FastAddSource.class).to(getFastAddSourceClass());
        bind(FastMotionRules.class).to(getFastMotionRulesClass()).in(Singleton.class);
    }

    private void createEditorBinding()
    {
        // FactoryProvider.newFactory is Guice assisted inject: it implements CourtEditorFactory by
        // constructing the sport's editor class and passing the factory method's arguments in as
        // assisted parameters.
        Provider<CourtEditorFactory> factory = FactoryProvider.newFactory(
                CourtEditorFactory.class,        getCourtEditorClass());

        bind(CourtEditorFactory.class).toProvider(factory);
    }
}
