package com.e1c.chassis.app.logging.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Stand-in: the record-format of a handler; every key is optional.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RecordFormatConfig {
    private DateFormatConfig dateFormat;
    private LevelStyleConfig logLevel;
    private String skipLoggerNamePrefix;
    private String detailFormat;

    public DateFormatConfig getDateFormat() {
        return dateFormat;
    }

    public LevelStyleConfig getLogLevel() {
        return logLevel;
    }

    public String getSkipLoggerNamePrefix() {
        return skipLoggerNamePrefix;
    }

    public String getDetailFormat() {
        return detailFormat;
    }
}
