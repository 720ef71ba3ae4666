package com.e1c.chassis.app.logging.internal;

/**
 * Constants for logging config file names; this class has no instances.
 */
public final class ConfigNames {

    /**
     * Default name of the config file (without extension).
     */
    public static final String DEFAULT = "logging";

    private ConfigNames() {
    }
}
