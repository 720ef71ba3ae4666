package com.e1c.chassis.config;

/**
 * Stand-in for the configuration module. Any failure to read a configuration.
 */
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
