package com.e1c.chassis.app.config.spring.api;

import java.util.Map;

/**
 * Stand-in: reads the application's effective configuration properties.
 */
public interface IEffectiveConfigurationReader {
    boolean containsProperty(String name);

    boolean containsPropertiesWithPrefix(String prefix);

    /**
     * @return the properties whose names start with the prefix, keyed by their whole names
     */
    Map<String, Object> getPropertiesWithPrefix(String prefix);
}
