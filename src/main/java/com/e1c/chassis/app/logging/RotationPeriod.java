/*
 * Enumerates the rotation period choices: daily, hourly or never.
 */
package com.e1c.chassis.app.logging;

public enum RotationPeriod {
    DAILY,
    HOURLY,
    NEVER
}
