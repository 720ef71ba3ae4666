package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: the rotation period of a file handler.
 */
public enum RotationPeriodConfig {
    NEVER,
    DAILY,
    HOURLY
}
