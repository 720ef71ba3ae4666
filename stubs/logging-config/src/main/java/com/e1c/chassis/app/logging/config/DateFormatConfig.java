package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: the date-format of a record format.
 */
public enum DateFormatConfig {
    DATETIME,
    TIME
}
