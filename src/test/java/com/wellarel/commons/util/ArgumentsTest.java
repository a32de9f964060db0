package com.wellarel.commons.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.wellarel.commons.dictionary.Sport;

import org.testng.annotations.Test;

public class ArgumentsTest {
	/**
	 * The command line FastDrawGUI.main reads: the sport by name in any case, and the licence
	 * server.
	 */
	@Test
	public void sportAndServerAsMainReadsThem() {
		Arguments arguments = new Arguments(new String[] { "-sport", "football", "-server", "https://licence.test/" });
		// "football" matches FOOTBALL whatever its case.
		assertEquals(arguments.getEnum("sport", Sport.BASKETBALL), Sport.FOOTBALL);
		assertTrue(arguments.hasArg("server"));
		assertEquals(arguments.getArg("server"), "https://licence.test/");
	}

	/**
	 * A missing or unknown sport falls back to the default; an option followed by another option
	 * is present without a value.
	 */
	@Test
	public void defaultsAndOptionsWithoutValue() {
		assertEquals(new Arguments(new String[0]).getEnum("sport", Sport.BASKETBALL), Sport.BASKETBALL);
		// "-verbose" is followed directly by "-server", and "-server" comes last, so both are
		// present without a value. "curling" is only a value, never an option.
		Arguments arguments = new Arguments(new String[] { "-sport", "curling", "-verbose", "-server" });
		// A name that matches no constant falls back to the default.
		assertEquals(arguments.getEnum("sport", Sport.BASKETBALL), Sport.BASKETBALL);
		assertTrue(arguments.hasArg("verbose"));
		assertNull(arguments.getArg("verbose"));
		assertTrue(arguments.hasArg("server"));
		assertNull(arguments.getArg("server"));
		assertFalse(arguments.hasArg("curling"));
	}
}
