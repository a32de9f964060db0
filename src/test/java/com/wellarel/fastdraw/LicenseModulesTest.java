/*
 * Builds one root injector from FastDrawModule and a basketball sport injector from it, then child
 * injectors that hold either the Basic or the Pro licence module. One test checks that each
 * licence level returns the sport injector's own binding for the listed types. The other checks
 * that no binding of the Pro child is reachable from a Basic child.
 */
package com.wellarel.fastdraw;

import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;

import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.court.CourtEditorFactory;
import com.wellarel.fastdraw.drawing.FastAddSource;
import com.wellarel.fastdraw.drawing.FastMotionRules;
import com.wellarel.fastdraw.palette.StencilPalette;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import org.testng.annotations.Test;

/**
 * The licence injector as LicenseFeatureSelector builds it (a child of the sport injector holding
 * the licence level's module), for a Basic and for a higher licence.
 */
public class LicenseModulesTest {

	private final Injector root = Guice.createInjector(new FastDrawModule());
	private final Injector sport = root.getInstance(SportFeatureSelector.class).getInjector(root, Sport.BASKETBALL);

	@Test
	public void bothLevelsLookUpTheSportsBindings() {
		for (AbstractModule module : new AbstractModule[] { new FastDrawBasicModule(), new FastDrawProModule() }) {
			Injector licensed = sport.createChildInjector(module);
			for (Class<?> type : new Class<?>[] { FastAddSource.class, FastMotionRules.class, StencilPalette.class,
					CourtEditorFactory.class }) {
				// assertSame on the bindings shows that the child adds none of its own for these
				// types and answers with its parent's.
				assertSame(licensed.getBinding(type), sport.getBinding(type), type.getName());
			}
		}
	}

	@Test
	public void basicGetsNoneOfTheProBindings() {
		Injector pro = sport.createChildInjector(new FastDrawProModule());
		Injector basic = sport.createChildInjector(new FastDrawBasicModule());
		for (Key<?> key : pro.getBindings().keySet()) {
			// Keys the Basic child binds itself are skipped. For the rest, getExistingBinding also
			// searches parent and just-in-time bindings, so null means Basic cannot reach the key
			// at all.
			if (!basic.getBindings().containsKey(key)) {
				assertNull(basic.getExistingBinding(key), key.toString());
			}
		}
	}
}
