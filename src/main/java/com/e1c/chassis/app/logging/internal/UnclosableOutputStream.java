package com.e1c.chassis.app.logging.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes to the wrapped stream, but closing only flushes it, so closing a console handler
 * never closes System.err.
 */
public final class UnclosableOutputStream extends OutputStream {
    private final OutputStream out;

    public UnclosableOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.flush();
    }
}
