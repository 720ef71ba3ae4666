package com.e1c.chassis.config;

/**
 * Stand-in for the configuration module: gives one named configuration as a bean.
 */
public interface IConfigurator<T> {
    /**
     * @throws ConfigNotFoundException when there is no configuration file
     * @throws InvalidConfigException when the file cannot be read into the bean
     */
    T getConfig() throws ConfigException;

    /**
     * A new bean with its defaults.
     */
    <C> C createJavaBean(Class<C> beanClass) throws ConfigException;
}
