/*
 * Lets object writes be appended to one file that is later read back as a single object stream,
 * with only the first writer emitting a stream header.
 */
package com.tencent.imsdk.feedback.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class AppendObjectOutputStream extends ObjectOutputStream {
    public static OutputStream newInstance(File f, boolean append) throws IOException {
        OutputStream os = null;
        long byteLength = f.length();
        FileOutputStream fileOutputStream = new FileOutputStream(f, append);

        // The header is skipped only when appending to a file that already had bytes, with the
        // length taken before opening; a new or empty file, or an overwrite, gets a normal header.
        if (append && byteLength > 0) {
            os = new AppendObjectOutputStream(fileOutputStream);
        } else {
            os = new ObjectOutputStream(fileOutputStream);
        }

        return os;

    }

    public AppendObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    /**
     * Called from the superclass constructor; a reset marker stands in for the header.
     */
    @Override
    protected void writeStreamHeader() throws IOException {
        // do not write a header, but reset
        this.reset();
    }
}
