/*
 * Applies logging configuration from a config folder to an ILog, inside a LazyLogRunner bound to
 * the current console. It first rejects JVM system properties that would configure
 * java.util.logging directly, then reads the spec. It creates all handlers before it creates any
 * logger and attaches handlers by name, so every referenced handler already exists. A step that
 * throws skips the later steps of the run.
 */
package com.e1c.chassis.app.logging;

import com.e1c.chassis.app.logging.internal.CurrentConsole;
import com.e1c.chassis.app.logging.internal.LoggingSpecReader;
import com.e1c.chassis.app.logging.internal.lazy.LazyLogRunner;
import com.e1c.chassis.config.ConfigException;

import java.nio.file.Path;

public final class LogConfigurator {
    private final LazyLogRunner runWithLazyLog = new LazyLogRunner(new CurrentConsole());

    public void configure(ILog iLog, Path configFolder) throws LogException, ConfigException {
        runWithLazyLog.run(() -> {
            checkProhibitedSystemProperties();
            final LoggingSpec loggingSpec = new LoggingSpecReader(configFolder).readLoggingSpec();
            createHandlers(iLog, loggingSpec);
            createLoggers(iLog, loggingSpec);
        });
    }

    private void createLoggers(ILog iLog, LoggingSpec loggingSpec) throws LogException {
        for (LoggerSpec loggerSpec : loggingSpec.getLoggerSpecs()) {
            iLog.createLogger(loggerSpec);
            // Handlers are attached in list order, after the logger exists.
            for (String handlerSpecName : loggerSpec.getHandlers()) {
                iLog.addHandlerToLogger(handlerSpecName, loggerSpec.getName());
            }
        }
    }

    private void createHandlers(ILog iLog, LoggingSpec loggingSpec) throws LogException {
        for (AbstractHandlerSpec handlerSpec : loggingSpec.getHandlerSpecs()) {
            iLog.createHandler(handlerSpec);
        }
    }

    private void checkProhibitedSystemProperties() throws LogException {
        for (String key : System.getProperties().stringPropertyNames()) {
            final boolean isLoggingProperty = key.startsWith("java.util.logging");
            // Formatter settings stay allowed: java.util.logging.SimpleFormatter.format passes,
            // while java.util.logging.config.file triggers the exception.
            final boolean isFormatterProperty = key.startsWith("java.util.logging.SimpleFormatter") ||
                key.startsWith("java.util.logging.XmlFormatter");

            if (isLoggingProperty && !isFormatterProperty) {
                throw new LogException(IMessagesList.Messages.cannotSetupLogger(key));
            }
        }
    }
}
