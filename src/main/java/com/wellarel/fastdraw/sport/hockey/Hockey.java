package com.wellarel.fastdraw.sport.hockey;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.GenericPalette;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkEditor;
import com.wellarel.fastdraw.sport.hockey.court.HockeyRinkFactory;

/**
 * Sport module for hockey: binds the hockey rink editor and factory, and reuses the generic
 * palette, fast-add source and motion rules shared with other sports.
 */
public class Hockey extends SportModule
{
    /**
     * Instance factory returned by getCourtFactory; it is separate from the static factory that
     * HockeyRink.getFactory returns.
     */
    private final HockeyRinkFactory factory = new HockeyRinkFactory();

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getCourtEditorClass()
     */
    @Override
    protected Class< ? extends CourtEditor > getCourtEditorClass()
    {
	// Only the editor and the rink factory are hockey specific; the palette, fast-add source and
	// motion rules below are the shared generic classes.
	return HockeyRinkEditor.class;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getCourtFactoryClass()
     */
    @Override
    protected Class< ? extends CourtFactory > getCourtFactoryClass()
    {
	// This is the same type as the field that getCourtFactory returns, but naming the class here
	// does not hand out that instance.
	return HockeyRinkFactory.class;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getPaletteClass()
     */
    @Override
    protected Class< ? extends StencilPalette > getPaletteClass()
    {
	return GenericPalette.class;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getFastAddSourceClass()
     */
    @Override
    protected Class< ? extends FastAddSource > getFastAddSourceClass()
    {
	return GenericFastAddSource.class;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getFastMotionRulesClass()
     */
    @Override
    protected Class< ? extends FastMotionRules > getFastMotionRulesClass()
    {
	return GenericFastMotionRules.class;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#defaultCategory()
     */
    @Override
    public String defaultCategory()
    {
	// Category name offered by default when a hockey play is filed.
	return "Plays";
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getMinimumFramesPerPlay()
     */
    @Override
    public int getMinimumFramesPerPlay()
    {
	// A play needs at least two frames, so there is a start and an end position to move between.
	return 2;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getSport()
     */
    @Override
    public Sport getSport()
    {
	return Sport.HOCKEY;
    }

    /**
     * @see com.wellarel.fastdraw.sport.SportModule#getCourtFactory()
     */
    @Override
    public CourtFactory getCourtFactory()
    {
	// The same instance is returned on every call, so all callers share one factory and any state
	// it keeps.
	return factory;
    }
}
