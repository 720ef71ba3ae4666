/*
 * Declares the operations on named handlers and loggers: creating and updating them from specs,
 * attaching and detaching handlers, removing either by name, setting levels and listing names,
 * with a distinct exception for each failure. Implementations are obtained as a service.
 * LogConfigurator calls createHandler for every handler before it calls createLogger and
 * addHandlerToLogger, and those can fail with HandlerNotFoundException when a handler is missing.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;

import java.util.List;
import java.util.logging.Level;

public interface ILog {
    void addHandlerToLogger(String handlerName, String loggerName)
        throws HandlerNotFoundException, LoggerNotFoundException;

    void createHandler(AbstractHandlerSpec spec) throws HandlerAlreadyExistsException, InvalidHandlerException,
        LogException;

    void updateHandler(AbstractHandlerSpec spec) throws InvalidHandlerException, HandlerNotFoundException,
        LogException;

    void updateLogger(LoggerSpec spec) throws InvalidLoggerException, HandlerNotFoundException;

    void createLogger(LoggerSpec spec) throws LoggerAlreadyExistsException, InvalidLoggerException,
        HandlerNotFoundException;

    void removeHandler(String handlerName);

    void removeHandlerFromLogger(String handlerName, String loggerName) throws HandlerNotFoundException,
        LoggerNotFoundException;

    void removeLogger(String loggerName);

    @Nonnull
    Level setHandlerLevel(String handlerName, Level level) throws HandlerNotFoundException;

    @Nonnull
    Level setLoggerLevel(String loggerName, Level level) throws LoggerNotFoundException;

    @Nonnull
    List<String> getLoggerNames();

    @Nonnull
    List<String> getHandlerNames();
}
