package com.wellarel.fastdraw.court;

/**
 * A kind of court within one sport, such as a basketball league or a soccer pitch size. It is
 * implemented by each sport's court enum; AbstractCourtFactory turns name() into the court class
 * name and the courts store ordinal() in their descriptors.
 */
public interface CourtType {

    /**
     * The constant's name, which with the factory's package and suffix names the court class.
     */
    String name();

    /**
     * The constant's position, written to files to identify the court type.
     */
    int ordinal();
}
