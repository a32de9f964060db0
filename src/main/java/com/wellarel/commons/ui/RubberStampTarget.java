package com.wellarel.commons.ui;

/**
 * A drop target of a RubberStampAction that is told when a stamp is applied to it and when that
 * stamp is done.
 */
public interface RubberStampTarget {

    /**
     * Called when the stamping button is pressed on this target, before the stamp is dropped.
     */
    void applyingRubberStamp(RubberStampAction action);

    /**
     * Called after the stamp has been dropped on this target.
     */
    void stampingCompleted();
}
