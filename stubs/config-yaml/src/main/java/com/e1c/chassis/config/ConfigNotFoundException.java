package com.e1c.chassis.config;

/**
 * Stand-in for the configuration module. The configuration file does not exist.
 */
public class ConfigNotFoundException extends ConfigException {
    public ConfigNotFoundException(String message) {
        super(message);
    }

    public ConfigNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
