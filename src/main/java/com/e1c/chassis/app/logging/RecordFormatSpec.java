/*
 * Holds an immutable description, with every part optional, of how log records are laid out: date
 * format, level display, a logger-name prefix and a detail format string. AbstractHandlerSpec
 * compares it with Objects.equals when deciding on hot reconfiguration, so a change in any field
 * forces the handler to be recreated.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nullable;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
public final class RecordFormatSpec {
    private final DateFormat dateFormat;
    private final LogLevel logLevel;
    private final String skipLoggerNamePrefix;
    private final String detailFormat;

    public RecordFormatSpec(@Nullable DateFormat dateFormat, @Nullable LogLevel logLevel,
                            @Nullable String skipLoggerNamePrefix, @Nullable String detailFormat) {
        this.dateFormat = dateFormat;
        this.logLevel = logLevel;
        this.skipLoggerNamePrefix = skipLoggerNamePrefix;
        this.detailFormat = detailFormat;
    }

    @Nullable
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    @Nullable
    public LogLevel getLogLevel() {
        return logLevel;
    }

    @Nullable
    public String getSkipLoggerNamePrefix() {
        return skipLoggerNamePrefix;
    }

    @Nullable
    public String getDetailFormat() {
        return detailFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dateFormat, logLevel, skipLoggerNamePrefix, detailFormat);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecordFormatSpec that = (RecordFormatSpec) o;
        // The enum fields are compared by identity, which is exact for enums and handles null; the
        // two strings use Objects.equals because either may be null.
        return dateFormat == that.dateFormat &&
            logLevel == that.logLevel &&
            Objects.equals(skipLoggerNamePrefix, that.skipLoggerNamePrefix) &&
            Objects.equals(detailFormat, that.detailFormat);
    }
}
