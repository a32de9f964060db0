/*
 * Plugs soccer into the shared sport framework by answering each SportModule hook with a fixed
 * value: the sport constant, the field editor, factory and palette types, the generic fast-add and
 * motion-rule types, and a few play settings. Only the field factory is handed out as a live
 * object, and every other part is named by its class.
 */
package com.wellarel.fastdraw.sport.soccer;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldEditor;
import com.wellarel.fastdraw.sport.soccer.court.SoccerFieldFactory;

public class Soccer extends SportModule
{	
	/**
	 * Created once per module and returned by every getCourtFactory call, so all callers share one
	 * factory. getCourtFactoryClass names the same type.
	 */
	private final SoccerFieldFactory factory = new SoccerFieldFactory();
	
	@Override
	public int getMinimumFramesPerPlay()
	{
		return 1;
	}
	
	@Override
	public boolean isFilterChangedOnNewTeamSeries()
	{
		return false;
	}

	@Override
	public Sport getSport()
	{
		return Sport.SOCCER;
	}
	
	@Override
	protected Class<? extends CourtEditor> getCourtEditorClass()
	{
		return SoccerFieldEditor.class;
	}
	
	@Override
	public CourtFactory getCourtFactory()
	{
		return factory;
	}
	
	@Override
	protected Class<? extends CourtFactory> getCourtFactoryClass()
	{
		return SoccerFieldFactory.class;
	}
	
	@Override
	protected Class<? extends StencilPalette> getPaletteClass()
	{
		return SoccerPalette.class;
	}

	@Override
	protected Class<? extends FastAddSource> getFastAddSourceClass()
	{
		return GenericFastAddSource.class;
	}

	@Override
	protected Class<? extends FastMotionRules> getFastMotionRulesClass()
	{
		return GenericFastMotionRules.class;
	}
	
	@Override
	public String defaultCategory()
	{
		return "Plays";
	}
}
