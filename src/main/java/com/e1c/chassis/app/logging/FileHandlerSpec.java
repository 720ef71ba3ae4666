/*
 * Describes a file log handler, adding a file name spec, a queue capacity and a required rotation
 * spec to the shared settings. Its hot-reconfig check applies the shared comparison first, then
 * requires an equal file name spec and compatible rotation. A change to the file name or to active
 * rotation therefore forces a new handler. equals and hashCode extend the parent's with the three
 * added fields.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;

import java.util.Objects;
import java.util.logging.Level;

import org.springframework.lang.NonNull;

public final class FileHandlerSpec extends AbstractHandlerSpec {
    private final FileNameSpec fileName;
    private final int queueCapacity;
    private final RotationSpec rotation;

    public FileHandlerSpec(String name, Level level, Format format, String encoding, FileNameSpec fileName,
                           int queueCapacity, RotationSpec rotationSpec, RecordFormatSpec recordFormatSpec) {
        super(name, level, format, encoding, recordFormatSpec);
        // The check runs after super, so rotation is never null, which lets rotationMayBeSkipped,
        // equals and hashCode dereference it without guards.
        if (rotationSpec == null) {
            throw new IllegalArgumentException("rotationSpec must not be null");
        }
        this.fileName = fileName;
        this.queueCapacity = queueCapacity;
        this.rotation = rotationSpec;
    }

    @NonNull
    public FileNameSpec getFile() {
        return fileName;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    @Nonnull
    public RotationSpec getRotation() {
        return rotation;
    }

    @Override
    public boolean isHotReconfigPossible(AbstractHandlerSpec newSpec) {
        if (!(newSpec instanceof FileHandlerSpec)) {
            return false;
        }
        final FileHandlerSpec newFileSpec = (FileHandlerSpec) newSpec;
        // Queue capacity is not compared, so a spec that differs only in capacity still allows
        // in-place reconfiguration.
        return super.isHotReconfigPossible(newSpec) &&
            fileName.equals(newFileSpec.getFile()) &&
            rotationMayBeSkipped(newFileSpec);
    }

    private boolean rotationMayBeSkipped(FileHandlerSpec newFileSpec) {
        // When rotation is disabled on both sides, differing periods or file counts are ignored
        // and the result is true.
        if (!rotation.isEnabled() && !newFileSpec.rotation.isEnabled()) {
            return true;
        }
        // Otherwise both flags must match, so going from disabled to enabled gives false, and the
        // period and file count must also be equal.
        return rotation.isEnabled() == newFileSpec.getRotation().isEnabled()
            && Objects.equals(rotation.getPeriod(), newFileSpec.getRotation().getPeriod())
            && Objects.equals(rotation.getFilesCount(), newFileSpec.getRotation().getFilesCount());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final FileHandlerSpec that = (FileHandlerSpec) o;
        return queueCapacity == that.queueCapacity &&
            fileName.equals(that.fileName) &&
            rotation.equals(that.rotation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), fileName, queueCapacity, rotation);
    }
}
