/*
 * Plugs football into the drawing tool as a SportModule: it names the field editor, field factory,
 * palette, quick-add source and motion-rules classes the shared framework should use, and sets the
 * sport's behavior flags. Only the field factory is held as an instance, created once with the
 * module and handed out by getCourtFactory.
 */
package com.wellarel.fastdraw.sport.football;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditor;
import com.wellarel.fastdraw.court.CourtFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.drawing.GenericFastAddSource;
import com.wellarel.fastdraw.drawing.GenericFastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportModule;
import com.wellarel.fastdraw.sport.football.court.FootballFieldEditor;
import com.wellarel.fastdraw.sport.football.court.FootballFieldFactory;

public class Football extends SportModule {

	/**
	 * Built once per module, so every getCourtFactory call returns this same object rather than a
	 * new one.
	 */
	private final FootballFieldFactory factory = new FootballFieldFactory();

	protected Class<? extends CourtEditor> getCourtEditorClass() {
		return FootballFieldEditor.class;
	}

	protected Class<? extends CourtFactory> getCourtFactoryClass() {
		return FootballFieldFactory.class;
	}

	protected Class<? extends StencilPalette> getPaletteClass() {
		return FootballPalette.class;
	}

    protected Class<? extends FastAddSource> getFastAddSourceClass() {
        return GenericFastAddSource.class;
    }

    @Override
    protected Class<? extends FastMotionRules> getFastMotionRulesClass() {
        return GenericFastMotionRules.class;
    }

    @Override
    public String defaultCategory() {
        // Matches the title of the defense position group built in FootballPalette.
        return "Defense";
    }

    @Override
    public boolean isCategoryUsed() {
        return true;
    }

    @Override
    public boolean isFastBuildUsed() {
        return false;
    }

    @Override
    public boolean isFilterChangedOnNewTeamSeries() {
        return false;
    }

    @Override
    public int getMinimumFramesPerPlay() {
        return 1;
    }

    @Override
	public Sport getSport() {
		return Sport.FOOTBALL;
	}

	@Override
	public CourtFactory getCourtFactory() {
		return factory;
	}

}
