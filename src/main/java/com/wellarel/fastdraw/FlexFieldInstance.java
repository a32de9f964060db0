package com.wellarel.fastdraw;

import com.wellarel.fastdraw.drawing.Play;

import javax.swing.JTextField;

/**
 * The text field that shows and edits one play's value of a FlexField. The value lives in the
 * play's notes at the field's slot, so it is saved with the play.
 */
public class FlexFieldInstance extends JTextField {

	private final FlexField field;

	public FlexFieldInstance(FlexField field) {
		// The field's width is its size in characters.
		super(field.getWidth());
		this.field = field;
	}

	/**
	 * Shows the play's value; with no play the field is emptied.
	 */
	public void load(Play play) {
		setText(play == null ? "" : play.getField(field.getSlot()));
	}

	/**
	 * Writes the shown value into the play, marking it modified.
	 */
	public void store(Play play) {
		// Unlike load, this needs a play, since null is not checked.
		play.setField(getText(), field.getSlot());
	}

	/**
	 * Writes the shown value into the play only if it differs, so an unchanged field leaves the
	 * play unmodified.
	 */
	public void flush(Play play) {
		// Only a difference beyond surrounding spaces counts as a change. When it does, store
		// writes the text untrimmed.
		if (!play.getField(field.getSlot()).equals(getText().trim())) {
			store(play);
		}
	}
}
