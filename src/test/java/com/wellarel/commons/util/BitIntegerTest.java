package com.wellarel.commons.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.wellarel.fastdraw.court.Court;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseField;
import com.wellarel.fastdraw.sport.lacrosse.court.LacrosseFieldFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.testng.annotations.Test;

public class BitIntegerTest {
	/**
	 * A lacrosse field's options are stored as bits 0-2 of one int; a field with only the middle
	 * option off reads back with exactly that option off, and with its orientation.
	 */
	@Test
	public void fieldOptionsReadBackBitForBit() throws IOException {
		LacrosseFieldFactory factory = new LacrosseFieldFactory();
		LacrosseField field = factory.create(LacrosseField.Pitch.NCAA);
		// Only the goal, the middle of the three options, is off.
		field.setIncludeGoal(false);
		field.setOrientation(Court.Orientation.Horizontal);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		field.write(new DataOutputStream(bytes));
		// Read back through the factory from exactly the bytes just written.
		LacrosseField read = factory.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertTrue(read.isIncludeCourtLines());
		assertFalse(read.isIncludeGoal());
		assertTrue(read.isIncludeGoalCrease());
		// The orientation survives the round trip along with the option bits.
		assertEquals(read.getOrientation(), Court.Orientation.Horizontal);
		// true, false, true sets bits 0 and 2: 1 + 4 = 5.
		assertEquals(new BitInteger(true, false, true).getValue(), 5);
	}
}
