package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: the record format of a handler.
 */
public enum FormatConfig {
    SIMPLE,
    XML,
    TECHLOG,
    TECHLOG_JSON,
    G5LOG_JSON,
    G5LOG;

    public String getLiteral() {
        return name();
    }
}
