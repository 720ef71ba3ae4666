/*
 * Forwards every write to the wrapped stream and adds the byte count to a running total read
 * through getBytesWritten. flush and close are passed through unchanged.
 */
package com.e1c.chassis.app.logging.internal.handler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written to the wrapped stream; the count drives size rotation.
 */
class MeteredOutputStream extends OutputStream {
    private final OutputStream out;
    private long bytesWritten;

    MeteredOutputStream(OutputStream out) {
        this.out = out;
    }

    long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // The count is raised only after the write returns, so a write that throws adds nothing.
        bytesWritten++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        bytesWritten += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
