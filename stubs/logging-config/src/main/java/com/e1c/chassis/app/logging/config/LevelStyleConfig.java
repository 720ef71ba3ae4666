package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: the log-level style of a record format.
 */
public enum LevelStyleConfig {
    FULL,
    INITIAL,
    INITIAL_WITH_EXCLAMATION_MARK
}
