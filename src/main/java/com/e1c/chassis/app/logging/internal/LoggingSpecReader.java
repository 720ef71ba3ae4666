package com.e1c.chassis.app.logging.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.app.logging.LoggingSpec;
import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.ConfigNotFoundException;
import com.e1c.chassis.config.IConfigurator;
import com.e1c.chassis.config.IConfiguratorFactory;
import com.e1c.chassis.config.yaml.YamlConfiguratorFactory;

import java.nio.file.Path;

/**
 * Reads logging specification.
 */
public final class LoggingSpecReader {

    private final IConfiguratorFactory configuratorFactory;

    public LoggingSpecReader(Path configFolder) {
        // Config files are resolved relative to configFolder.
        configuratorFactory = new YamlConfiguratorFactory(configFolder);
    }

    /**
     * Reads logging spec. Creates new Spec with default parameters, if config
     * doesn't exist
     *
     * @return config spec
     * @throws ConfigException if error occurs while deserializing config file
     */
    @Nonnull
    public LoggingSpec readLoggingSpec() throws ConfigException {
        IConfigurator<LoggingConfig> configurator =
                configuratorFactory.getConfigurator(ConfigNames.DEFAULT,
                        LoggingConfig.class);
        LoggingConfig loggingConfig;
        try {
            loggingConfig = configurator.getConfig();
        } catch (ConfigNotFoundException e) {
            // The defaults come from the LoggingConfig bean itself.
            loggingConfig = configurator.createJavaBean(LoggingConfig.class);
        }
        return LoggingSpecMapper.toLoggingSpec(loggingConfig);
    }
}
