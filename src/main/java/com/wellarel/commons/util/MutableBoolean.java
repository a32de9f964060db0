package com.wellarel.commons.util;

/**
 * A boolean that can be handed to other code to be changed, e.g. an answer a dialog fills in.
 */
public class MutableBoolean {
	// volatile: typically set on the event thread and read by a worker
	private volatile boolean value;

	public MutableBoolean(boolean value) {
		this.value = value;
	}

	public boolean isTrue() {
		return value;
	}

	/**
	 * A plain write: the last writer wins, with no compare-and-set.
	 */
	public void setValue(boolean value) {
		this.value = value;
	}
}
