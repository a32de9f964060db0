package com.wellarel.fastdraw;

/**
 * Marks the classes that keep their state in nodes of the project's DataTree (the project itself,
 * the play editor and the print styles).
 */
public interface DataTreeNodes {
}
