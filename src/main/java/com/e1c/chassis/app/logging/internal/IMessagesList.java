/*
 * Declares the logging code's message texts as methods of one localizable interface.
 * LocalizableFactory.create builds the shared Messages instance, and @DefaultString gives each
 * method's default text. Placeholders such as {0} are filled by the method's own parameters, or by
 * the caller through MessageFormat.format for the methods without parameters.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

/**
 * Message constants.
 */
@Localizable
interface IMessagesList {

    /**
     * Message provider.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * Takes no arguments, so the text comes back with {0} unfilled; Log passes it to
     * MessageFormat.format with the handler name, giving for example Handler "console" already
     * exists.
     */
    @DefaultString("Handler \"{0}\" already exists.")
    String log_Handler__0__already_exists();

    @DefaultString("Handler \"{0}\" not found.")
    String log_Handler__0__not_found();

    @DefaultString("Logger \"{0}\" already exists.")
    String log_Logger__0__already_exists();

    @DefaultString("Logger \"{0}\" not found.")
    String log_Logger__0__not_found();

    @DefaultString("SpringBoot configuration must not override component logging configuration "
            + "(property \"logging.config\" must be removed from configuration files or from application parameters.")
    String propertyLoggingConfigMustNotBeUsedInSpringConfiguration();

    @DefaultString("SpringBoot configuration must not override logging settings. The following properties must be "
            + "removed from configuration files or from application parameters \"{0}\".")
    String propertiesMustNotBeUsedInSpringConfiguration(String propertyNames);

    @DefaultString("Cannot find a service \"{0}\".")
    String cannotLookupLogService(String serviceName);

    @DefaultString("Multiple implementations of an service \"{0}\" found.")
    String multipleImplementationsOfLogService(String serviceName);

    /**
     * The value is typed Object so that LoggingSpecMapper can report either a rejected level name
     * or, for an unknown handler type, the config's Class object.
     */
    @DefaultString("Attribute \"{0}\" has invalid value \"{1}\".")
    String attributeHasInvalidValue(String attributeName, Object value);

    @DefaultString("Only one of \"file\" or \"file-prefix\" attributes of logging file handler \"{0}\" must be "
            + "specified.")
    String bothFileAndFilePrefixPresent(String handlerName);

    @DefaultString("File handler name \"{0}\" cannot contain file separator \"{1}\".")
    String fileHandlerNameContainsSeparator(String handlerName, String separator);
}
