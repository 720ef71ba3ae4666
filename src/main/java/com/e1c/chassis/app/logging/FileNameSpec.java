/*
 * Holds an immutable description of a log file name: a required non-empty path plus an optional
 * prefix, extension and property name. Both constructors reject a null or empty path, so path is
 * never null afterward. The single-argument constructor leaves the three optional parts null.
 * equals, hashCode and toString cover all four fields, and FileHandlerSpec relies on equals when
 * deciding whether a file handler must be recreated.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.annotations.ParametersAreNonnullByDefault;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.chassis.gears.base.GearsStrings;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@ParametersAreNonnullByDefault
public class FileNameSpec {
    private final String path;
    private final String prefix;
    private final String extension;
    private final String splitOnProperty;

    public FileNameSpec(@Nonnull String path, @Nullable String prefix, @Nullable String extension,
                        @Nullable String splitOnProperty) {
        GearsPreconditions.checkArgument(!GearsStrings.isNullOrEmpty(path), "path must not be null or empty");
        this.path = path;
        this.prefix = prefix;
        this.extension = extension;
        this.splitOnProperty = splitOnProperty;
    }

    public FileNameSpec(@Nonnull String path) {
        GearsPreconditions.checkArgument(!GearsStrings.isNullOrEmpty(path), "path must not be null or empty");
        this.path = path;
        this.prefix = null;
        this.extension = null;
        this.splitOnProperty = null;
    }

    @Nonnull
    public String getPath() {
        return path;
    }

    /**
     * A null prefix and an empty prefix both count as not using one, although equals still treats
     * null and "" as different values.
     */
    public boolean isUsingPrefix() {
        return !GearsStrings.isNullOrEmpty(prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getExtension() {
        return extension;
    }

    @Nullable
    public String getSplitOnProperty() {
        return splitOnProperty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FileNameSpec that = (FileNameSpec) o;
        // path.equals is called directly because the constructors guarantee a non-null path; the
        // optional parts go through Objects.equals because any of them may be null.
        return path.equals(that.path) &&
            Objects.equals(prefix, that.prefix) &&
            Objects.equals(extension, that.extension) &&
            Objects.equals(splitOnProperty, that.splitOnProperty);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, prefix, extension, splitOnProperty);
    }

    @Override
    public String toString() {
        // A null part is printed as the text null inside quotes, for example prefix='null'.
        return "FileNameSpec{" +
            "path='" + path + '\'' +
            ", prefix='" + prefix + '\'' +
            ", extension='" + extension + '\'' +
            ", splitOnProperty='" + splitOnProperty + '\'' +
            '}';
    }
}
