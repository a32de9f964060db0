package com.wellarel.fastdraw.court;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Abstract base class for all court factories; provides a generic method
 * to create a court of a given type.
 */
public abstract class AbstractCourtFactory<T extends Court> implements CourtFactory<T> {

    /**
     * Reads the court from the given byte array.
     */
    public T read(byte[] buffer) {
        // Kept outside the try block so finally can close it; the close is in a try so its failure
        // is ignored.
        InputStream stream = null;
        try {
            DataInputStream in = new DataInputStream(stream = new ByteArrayInputStream(buffer));
            return read(in);        
        } catch (Exception unexpected) {
            // Any read failure, including a null buffer, returns null instead of throwing.
            return null;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }        
    }

    @SuppressWarnings("unchecked")
    public T create(final CourtType courtType) {
        try {
            // The class name is this factory's package plus the court type's enum name plus the
            // subclass suffix; a missing class or failed instantiation gives null.
            final Class<T> clazz = (Class<T>) Class.forName(getClass().getPackage().getName() + "." +  // NOI18N
                    courtType.name() + getCourtSuffix());
            return clazz.newInstance();
        } catch (Exception unexpected) {
            return null;
        }
    }

    protected abstract String getCourtSuffix();
}
