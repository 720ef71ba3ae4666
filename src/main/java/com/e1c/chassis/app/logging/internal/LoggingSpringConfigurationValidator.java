/*
 * Rejects logging-related properties in the effective Spring configuration, because logging is set
 * up elsewhere. It returns a map from property key to error message, and an empty map means
 * nothing was found. logging.config gets its own entry, and every other offending property shares
 * one combined entry.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.chassis.app.config.spring.api.IConfigurationValidator;
import com.e1c.chassis.app.config.spring.api.IEffectiveConfigurationReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component("chassis.LoggingSpringConfigurationValidator") //$NON-NLS-1$
class LoggingSpringConfigurationValidator
	implements IConfigurationValidator
{

	private static final String LOGGING_CONFIG_PROPERTY = "logging.config"; //$NON-NLS-1$

	private static final String DEBUG_PROPERTY = "debug"; //$NON-NLS-1$

	private static final String TRACE_PROPERTY = "trace"; //$NON-NLS-1$

	private static final String LOGGING_SETTINGS_PREFIX = "logging."; //$NON-NLS-1$

	@Override
	public Map<String, String> validateConfiguration(
		IEffectiveConfigurationReader configurationReader)
	{
		Map<String, String> errors = new HashMap<>();

		// logging.config is reported on its own with a dedicated message.
		if (configurationReader.containsProperty(LOGGING_CONFIG_PROPERTY))
		{
			errors.put(LOGGING_CONFIG_PROPERTY,
				IMessagesList.Messages.propertyLoggingConfigMustNotBeUsedInSpringConfiguration());
		}

		Set<String> foundProperties = new HashSet<>();
		if (configurationReader.containsProperty(DEBUG_PROPERTY))
		{
			foundProperties.add(DEBUG_PROPERTY);
		}
		if (configurationReader.containsProperty(TRACE_PROPERTY))
		{
			foundProperties.add(TRACE_PROPERTY);
		}
		if (configurationReader.containsPropertiesWithPrefix(LOGGING_SETTINGS_PREFIX))
		{
			foundProperties.addAll(configurationReader.getPropertiesWithPrefix(LOGGING_SETTINGS_PREFIX).keySet());
			// logging.config also matches the "logging." prefix, so it is removed here to avoid
			// reporting it twice.
			foundProperties.remove(LOGGING_CONFIG_PROPERTY);
		}

		if (!foundProperties.isEmpty())
		{
			// For example, debug and logging.level.root together give one key such as "debug,
			// logging.level.root"; their order follows HashSet iteration, so it is not fixed.
			String joinedProperties = String.join(", ", foundProperties); //$NON-NLS-1$
			errors.put(joinedProperties,
				IMessagesList.Messages.propertiesMustNotBeUsedInSpringConfiguration(joinedProperties));
		}

		return errors;
	}

}
