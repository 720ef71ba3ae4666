package com.e1c.chassis.app.logging.config;

import com.e1c.chassis.gears.bytesize.ByteSize;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in: the rotation of a file handler: period (NEVER when absent), files-count and
 * file-size.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class EffectiveRotationConfig {
    private RotationPeriodConfig period = RotationPeriodConfig.NEVER;
    private Integer filesCount;
    private ByteSize fileSize;

    public RotationPeriodConfig getPeriod() {
        return period;
    }

    public Integer getFilesCount() {
        return filesCount;
    }

    public ByteSize getFileSize() {
        return fileSize;
    }
}
