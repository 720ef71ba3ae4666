package com.e1c.chassis.config;

/**
 * Stand-in for the configuration module.
 */
public interface IConfiguratorFactory {
    <T> IConfigurator<T> getConfigurator(String name, Class<T> beanClass);
}
