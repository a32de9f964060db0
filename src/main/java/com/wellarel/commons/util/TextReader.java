/*
 * A BufferedReader that returns all remaining text as one string.
 */
package com.wellarel.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class TextReader extends BufferedReader {
    public TextReader(Reader in) {
        super(in);
    }

    public TextReader(Reader in, int blocksize) {
        super(in, blocksize);
    }

    public String readText() throws IOException {
        String line = null;
        String rv = null;

        // Lines are joined with \n and no trailing newline is kept; an empty stream yields null
        // rather than "".
        while ( (line = readLine()) != null) {
            if (rv == null) {
                rv = line;
            } else {
                rv += ("\n" + line);
            }
        }

        return rv;
    }    
}
