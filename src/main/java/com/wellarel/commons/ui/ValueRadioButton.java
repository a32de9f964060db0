package com.wellarel.commons.ui;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

public class ValueRadioButton extends JRadioButton{
    /**
     * A model carrying an arbitrary value, so a selected button can be mapped to data without
     * matching on its text.
     */
    public class Model extends JToggleButton.ToggleButtonModel {
        final Object value;
        public Model(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return this.value;
        }

        public String getTitle() {
            // Reads the text of the enclosing button, which is why this is an inner class.
            return getText();
        }
    }

    public ValueRadioButton(String title, Object value, boolean selected) {
        super(title, selected);
        // Replaces the model set by the superclass constructor, which starts unselected, so the
        // selected argument is applied again.
        setModel(new Model(value));
        setSelected(selected);
    }
}
