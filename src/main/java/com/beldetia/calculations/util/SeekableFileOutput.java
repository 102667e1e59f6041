package com.beldetia.calculations.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * File-like thing supporting direct write (output-only, no readback),
 * abstracted away from filesystems.
 */
public interface SeekableFileOutput {

    /**
     * @return OutputStream to write
     */
    OutputStream getOutputStream();
    
    /**
     * Current byte offset of the next write.
     */
    long position() throws IOException;

    /**
     * Moves the write offset; later writes go there.
     */
    void position(long position) throws IOException;

}
