package com.wellarel.commons.util;

import static org.testng.Assert.assertEquals;

import com.wellarel.commons.dictionary.ProductLevel;
import com.wellarel.fastdraw.position.PropertyList;

import java.util.Arrays;

import org.testng.annotations.Test;

public class EnumListTest {
	private enum Shading { Zero, Light, Dark }

	/**
	 * The lists handed out are copies, so reversing one leaves the shared list of levels in
	 * order.
	 */
	@Test
	public void listsAreCopies() {
		// The reversed list is taken first. The forward list below must still be in order, which
		// shows the reversal did not touch the shared list.
		assertEquals(ProductLevel.toReverseArrayList(),
				Arrays.asList(ProductLevel.ADVANCED, ProductLevel.BASIC, ProductLevel.TRIAL));
		assertEquals(ProductLevel.toArrayList(),
				Arrays.asList(ProductLevel.TRIAL, ProductLevel.BASIC, ProductLevel.ADVANCED));
		// Index 1 is the second level.
		assertEquals(ProductLevel.getByIndex(1), ProductLevel.BASIC);
	}

	/**
	 * A property list offers every constant in order, and without the "Zero" placeholder where
	 * it is cleaned for a choice box.
	 */
	@Test
	public void propertyListOffersConstantsInOrder() {
		PropertyList<Shading> list = new PropertyList<Shading>(Shading.class);
		assertEquals(list.toVector(), Arrays.asList(Shading.Zero, Shading.Light, Shading.Dark));
		// Only the Zero constant is left out.
		assertEquals(list.toCleanedVector(), Arrays.asList(Shading.Light, Shading.Dark));
		// Indexed by a byte: 2 is the third constant.
		assertEquals(list.get((byte) 2), Shading.Dark);
	}
}
