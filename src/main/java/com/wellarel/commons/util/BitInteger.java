package com.wellarel.commons.util;

/**
 * A set of up to 32 flags packed in an int, flag i being bit i (value 1 &lt;&lt; i). Used to
 * store the on/off options of a court in one int.
 */
public class BitInteger {
	private final int value;

	public BitInteger(int value) {
		this.value = value;
	}

	/**
	 * Packs the flags in the order given: the first is bit 0, the second bit 1, and so on.
	 */
	public BitInteger(boolean... bits) {
		int v = 0;
		for (int i = 0; i < bits.length; i++) {
			// Only the first 32 flags can be stored: an int shift uses the distance modulo 32, so
			// flag 32 would land on bit 0.
			if (bits[i]) v |= 1 << i;
		}
		value = v;
	}

	public boolean isBit(int bit) {
		// Bit 31 is the sign bit and reads like any other.
		return (value & (1 << bit)) != 0;
	}

	public int getValue() {
		return value;
	}
}
