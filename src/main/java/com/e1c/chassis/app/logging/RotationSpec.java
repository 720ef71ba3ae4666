package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.annotations.ParametersAreNonnullByDefault;
import com.e1c.chassis.gears.bytesize.ByteSize;

import java.math.BigInteger;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Specification of file rotation mode.
 * <p>
 * <ul>
 * <li>If both {@link #getFileSize()} and {@link #getPeriod()}
 * are not specified, logging records will be appended to a single file
 * without rotation.
 * <li>if {@link #getFileSize()} is specified but {@link #getPeriod()} is not,
 * rotation will occur when file size exceeds size limit.
 * <li>if {@link #getPeriod()} is specified and {@link #getFileSize()}
 * is not, rotation will occur when due time comes.
 * <li>If both {@link #getFileSize()} and {@link #getPeriod()} are specified,
 * rotation will occur when either the size limit is exceeded
 * or the due time comes.
 * </ul>
 */
@Immutable
@ParametersAreNonnullByDefault
public final class RotationSpec {

    /**
     * Rotation period.
     */
    private final RotationPeriod period;

    /**
     * Maximum number of history files.
     */
    @Nullable
    private final Integer filesCount;

    /**
     * Maximum file size before rotation.
     */
    @Nullable
    private final ByteSize fileSize;

    /**
     * Whether rotation is enabled or not.
     */
    private final boolean enabled;

    /**
     * Creates a new instance.
     *
     * @param period     rotation period
     * @param filesCount maximum number of history files
     * @param fileSize   maximum file size before rotation
     */
    public RotationSpec(RotationPeriod period,
            @Nullable Integer filesCount,
            @Nullable ByteSize fileSize) {
        // Period is mandatory even when time rotation is off: RotationPeriod.NEVER, not null,
        // means "no time rotation", and the enabled flag below depends on that.
        if (period == null) {
            throw new IllegalArgumentException("period must not be null");
        }
        // Null leaves the history count unspecified; zero and negative counts are rejected, so 1
        // is the smallest accepted value.
        if (filesCount != null && filesCount < 1) {
            throw new IllegalArgumentException(
                    "filesCount must be >= 1 or null");
        }
        // Only a zero size is rejected here; a null size means no size-based rotation.
        if (fileSize != null && fileSize.getValue().equals(BigInteger.ZERO)) {
            throw new IllegalArgumentException(
                    "fileSize must be > 0");
        }
        this.period = period;
        this.filesCount = filesCount;
        this.fileSize = fileSize;
        // If both size-based and time-based rotation rules are not specified,
        // the rotation is disabled.
        final boolean sizeRotationSpecified = fileSize != null;
        // Only the period and the size decide whether rotation is enabled; filesCount alone never
        // does, e.g. (NEVER, 5, null) is disabled.
        final boolean timeRotationSpecified =
                period != RotationPeriod.NEVER;
        this.enabled = timeRotationSpecified || sizeRotationSpecified;
    }

    /**
     * Checks if file rotation is enabled.
     *
     * @return {@code true} if rotation is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Nonnull
    public RotationPeriod getPeriod() {
        return period;
    }

    @Nullable
    public Integer getFilesCount() {
        return filesCount;
    }

    @Nullable
    public ByteSize getFileSize() {
        return fileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RotationSpec that = (RotationSpec) o;
        // The enabled flag is derived from period and fileSize, so comparing it adds no new
        // condition, but hashCode includes it as well, which keeps the two consistent.
        return enabled == that.enabled && period == that.period
                && Objects.equals(filesCount, that.filesCount)
                && Objects.equals(fileSize, that.fileSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(period, filesCount, fileSize, enabled);
    }

    @Override
    public String toString() {
        return "RotationSpec{"
                + "period=" + period
                + ", filesCount=" + filesCount
                + ", fileSize=" + fileSize
                + ", enabled=" + enabled
                + '}';
    }
}
