/*
 * Holds the settings shared by every log handler description: name, level, output format, optional
 * encoding and optional record layout, all fixed at construction. Subclasses add their own fields
 * and narrow isHotReconfigPossible, which decides whether a running handler can take a new spec in
 * place. equals and hashCode compare every field, so a changed spec can be detected.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.Objects;
import java.util.logging.Level;

public abstract class AbstractHandlerSpec {
    private final String name;
    private final Level level;
    private final Format format;
    private final String encoding;
    private final RecordFormatSpec recordFormatSpec;

    public AbstractHandlerSpec(String name, Level level, Format format, @Nullable String encoding,
                               @Nullable RecordFormatSpec recordFormatSpec) {
        this.name = name;
        this.level = level;
        this.format = format;
        // Null means no encoding was given; the hot-reconfig check treats two nulls as matching.
        this.encoding = encoding;
        this.recordFormatSpec = recordFormatSpec;
    }

    @Nonnull
    public final String getEncoding() {
        return encoding;
    }

    @Nonnull
    public final Format getFormat() {
        return format;
    }

    @Nonnull
    public final Level getLevel() {
        return level;
    }

    @Nonnull
    public final String getName() {
        return name;
    }

    @Nullable
    public final RecordFormatSpec getRecordFormatSpec() {
        return recordFormatSpec;
    }

    /**
     * Checks that the handler can be switched to 'newSpec' without recreating it.
     * Does not check the name.
     *
     * @return true if the handler can be reconfigured in place; false otherwise
     */
    public boolean isHotReconfigPossible(AbstractHandlerSpec newSpec) {
        // Name and level are not compared, so a spec that differs only in level still returns
        // true. Encodings match when both are null or when they differ only in case, for example
        // "UTF-8" against "utf-8"; a null on only one side gives false. Record formats go through
        // Objects.equals, so any difference there gives false.
        return format.equals(newSpec.getFormat()) &&
            ((encoding == null && newSpec.getEncoding() == null) ||
                (encoding != null && encoding.equalsIgnoreCase(newSpec.getEncoding()))) &&
            Objects.equals(recordFormatSpec, newSpec.getRecordFormatSpec());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison keeps a console spec and a file spec with the same shared fields
        // from being equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AbstractHandlerSpec that = (AbstractHandlerSpec) o;
        // Encoding is compared case-sensitively here, so "UTF-8" and "utf-8" make unequal specs
        // that can still be reconfigured in place.
        return Objects.equals(name, that.name) &&
            Objects.equals(level, that.level) &&
            format == that.format &&
            Objects.equals(encoding, that.encoding) &&
            Objects.equals(recordFormatSpec, that.recordFormatSpec);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, level, format, encoding, recordFormatSpec);
    }
}
