/*
 * Adapts a Spring ConfigurableEnvironment to IEffectiveConfigurationReader, so configuration
 * validators can query the host's effective properties. Single-name lookups go straight to the
 * environment. Prefix queries list names from the enumerable property sources and resolve each
 * name through the environment.
 */
package com.e1c.chassis.app.application;

import com.e1c.chassis.app.config.spring.api.IEffectiveConfigurationReader;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

/**
 * The host's reader of the effective configuration: the properties of a Spring Environment.
 */
final class EnvironmentConfigurationReader implements IEffectiveConfigurationReader {
    private final ConfigurableEnvironment environment;

    EnvironmentConfigurationReader(ConfigurableEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public boolean containsProperty(String name) {
        return environment.containsProperty(name);
    }

    @Override
    public boolean containsPropertiesWithPrefix(String prefix) {
        return !getPropertiesWithPrefix(prefix).isEmpty();
    }

    @Override
    public Map<String, Object> getPropertiesWithPrefix(String prefix) {
        Map<String, Object> properties = new TreeMap<>();
        for (PropertySource<?> source : environment.getPropertySources()) {
            // Sources that cannot list their names are skipped, so their properties never show up
            // in prefix results even when containsProperty finds them.
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    if (name.startsWith(prefix)) {
                        // A name can occur in several sources; putIfAbsent keeps one entry, and
                        // getProperty returns the value by source precedence. The TreeMap sorts
                        // the result by name.
                        properties.putIfAbsent(name, environment.getProperty(name));
                    }
                }
            }
        }
        return properties;
    }
}
