/*
 * Enumerates the handler output formats; a change of format always forces the handler to be
 * recreated.
 */
package com.e1c.chassis.app.logging;

public enum Format {
    SIMPLE,
    XML,
    TECHLOG,
    TECHLOG_JSON,
    G5LOG_JSON,
    G5LOG
}
