/*
 * Picks the Guice module for a given sport and, when one is found, layers it over an existing
 * injector as a child injector. That child injector also binds the chosen module and the sport
 * itself. Module instances are static, so every call for the same sport reuses one module object.
 */
package com.wellarel.fastdraw.sport;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.sport.basketball.Basketball;
import com.wellarel.fastdraw.sport.football.Football;
import com.wellarel.fastdraw.sport.hockey.Hockey;
import com.wellarel.fastdraw.sport.lacrosse.Lacrosse;
import com.wellarel.fastdraw.sport.soccer.Soccer;
import com.wellarel.fastdraw.sport.volleyball.Volleyball;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Module;

public class SportFeatureSelector
{
    /**
     * When no module is found, the parent injector is returned unchanged. Otherwise the child
     * inherits the parent's bindings and adds the sport module's own bindings plus the two
     * instance bindings below.
     */
    public Injector getInjector(Injector injector, final Sport sport)
    {
        final SportModule mod = getModuleForSport(sport);

        return mod == null ?
                injector :
                injector.createChildInjector(
                        mod,
                        new AbstractModule()
                        {
                            protected void configure()
                            {
                                // Binding the module instance lets injected code ask the active
                                // module for its sport-specific settings.
                                bind(SportModule.class).toInstance(mod);
                                bind(Sport.class).toInstance(sport);
                            }
                        });
    }

    /**
     * One instance per sport is created when the class loads and is shared across all injectors
     * built here.
     */
    private final static SportModule volleyball = new Volleyball();
    private final static SportModule basketball = new Basketball();
    private final static SportModule football = new Football();
    private final static SportModule soccer = new Soccer();
    private final static SportModule hockey = new Hockey();
    private final static SportModule lacrosse = new Lacrosse();

    public static SportModule getModuleForSport(Sport sport)
    {
        // Switching on a null sport throws NullPointerException. A sport with no case falls
        // through to the assertion.
        switch (sport)
        {
            case VOLLEYBALL:    return volleyball;
            case BASKETBALL:    return basketball;
            case FOOTBALL:      return football;
            case SOCCER:        return soccer;
            case HOCKEY:        return hockey;
            case LACROSSE:      return lacrosse;
        }

        // With assertions disabled, an unlisted sport yields null, which getInjector treats as
        // "keep the parent injector".
        assert false : "Unsupported sport!";
        return null;
    }
}
