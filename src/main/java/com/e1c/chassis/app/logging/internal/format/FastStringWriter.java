/*
 * A Writer that appends straight into a StringBuilder, either supplied or created with a given
 * capacity. It takes no lock and declares no IOException, so callers can format into a buffer and
 * read it back with toString.
 */
package com.e1c.chassis.app.logging.internal.format;

import java.io.Writer;

/**
 * An unsynchronized Writer that appends into a StringBuilder and throws no IOException.
 */
final class FastStringWriter extends Writer {
    private final StringBuilder sb;

    FastStringWriter(StringBuilder sb) {
        this.sb = sb;
    }

    FastStringWriter(int capacity) {
        this(new StringBuilder(capacity));
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        sb.append(cbuf, off, len);
    }

    @Override
    public void write(int c) {
        sb.append((char) c);
    }

    @Override
    public void write(String str) {
        sb.append(str);
    }

    @Override
    public void write(String str, int off, int len) {
        // StringBuilder.append(CharSequence, start, end) takes an end index, so off + len is
        // passed; with off 2 and len 3, characters 2 to 4 are appended.
        sb.append(str, off, off + len);
    }

    @Override
    public void flush() {
        // nothing is buffered
    }

    @Override
    public void close() {
        // nothing to release
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
