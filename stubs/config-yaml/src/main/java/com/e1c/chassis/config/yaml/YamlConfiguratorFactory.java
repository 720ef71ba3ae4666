package com.e1c.chassis.config.yaml;

import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.ConfigNotFoundException;
import com.e1c.chassis.config.IConfigurator;
import com.e1c.chassis.config.IConfiguratorFactory;
import com.e1c.chassis.config.InvalidConfigException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the configuration module: each configuration is the file {@code <name>.yml} in
 * one folder. Keys are written in kebab case (file-prefix for the field filePrefix), and unknown
 * keys are refused. Values such as sizes are read through their static valueOf(String).
 */
public final class YamlConfiguratorFactory implements IConfiguratorFactory {
    private final Path folder;
    private final ObjectMapper mapper = YAMLMapper.builder()
        .propertyNamingStrategy(PropertyNamingStrategies.KEBAB_CASE)
        .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
        .build();

    public YamlConfiguratorFactory(Path folder) {
        this.folder = folder;
    }

    @Override
    public <T> IConfigurator<T> getConfigurator(String name, Class<T> beanClass) {
        Path file = folder.resolve(name + ".yml");
        return new IConfigurator<>() {
            @Override
            public T getConfig() {
                if (!Files.isRegularFile(file)) {
                    throw new ConfigNotFoundException("Configuration file \"" + file + "\" not found.");
                }
                try {
                    return mapper.readValue(file.toFile(), beanClass);
                } catch (JsonProcessingException e) {
                    throw new InvalidConfigException(e.getMessage(), e);
                } catch (IOException e) {
                    throw new ConfigException("Cannot read configuration file \"" + file + "\".", e);
                }
            }

            @Override
            public <C> C createJavaBean(Class<C> beanClass) {
                try {
                    return beanClass.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new ConfigException("Cannot create " + beanClass.getName(), e);
                }
            }
        };
    }
}
