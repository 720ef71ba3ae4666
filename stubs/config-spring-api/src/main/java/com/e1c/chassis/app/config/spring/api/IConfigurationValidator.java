package com.e1c.chassis.app.config.spring.api;

import java.util.Map;

/**
 * Stand-in: checks the application's effective configuration.
 */
public interface IConfigurationValidator {
    /**
     * @return errors keyed by the property or properties they concern; empty when all is well
     */
    Map<String, String> validateConfiguration(IEffectiveConfigurationReader configurationReader);
}
