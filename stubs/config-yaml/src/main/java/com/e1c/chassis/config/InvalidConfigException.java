package com.e1c.chassis.config;

/**
 * Stand-in for the configuration module. The configuration file is not valid YAML or holds a bad value.
 */
public class InvalidConfigException extends ConfigException {
    public InvalidConfigException(String message) {
        super(message);
    }

    public InvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
