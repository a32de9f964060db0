package com.wellarel.fastdraw.court;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds the courts of one sport, either new for a court type or from a court descriptor as
 * written by Court.write.
 */
public interface CourtFactory<T extends Court> {

    /**
     * Creates a court of the given type with its default settings.
     */
    T create(CourtType courtType);

    /**
     * Reads a court descriptor from the stream, as written by the court's write method.
     */
    T read(DataInputStream in) throws IOException;
}
