/*
 * Keeps a registry of named java.util.logging handlers and loggers, together with the spec each
 * was built from, and applies create, update, attach, detach and remove requests to the live
 * objects. An IHandlerFactory builds and reconfigures handlers and an ILoggerFactory supplies
 * loggers; this class wires handlers onto loggers and tracks the specs. Each name sits in a
 * live-object map and in the matching spec map, and updates are diffed against the stored specs.
 * Public methods are synchronized on the instance, and each mutating one starts with a LogManager
 * access check.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.HandlerAlreadyExistsException;
import com.e1c.chassis.app.logging.HandlerNotFoundException;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggerAlreadyExistsException;
import com.e1c.chassis.app.logging.LoggerNotFoundException;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.internal.handler.IHandlerFactory;
import com.e1c.chassis.app.logging.internal.logger.ILoggerFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of logging dispatcher.
 */
class Log implements ILog {

    private static final Logger LOGGER = LoggerFactory.getLogger(Log.class);

    /**
     * Live loggers by name, with the root logger under the empty string as produced by
     * LoggingSpecMapper; each method here keeps its keys the same as loggerSpecMap's.
     */
    private final Map<String, java.util.logging.Logger> loggerMap = new HashMap<>();

    /**
     * Live handlers by name, with the same keys as handlerSpecMap; updateHandler keeps the same
     * Handler object under a name.
     */
    private final Map<String, Handler> handlerMap = new HashMap<>();

    private final Map<String, LoggerSpec> loggerSpecMap = new HashMap<>();

    private final Map<String, AbstractHandlerSpec> handlerSpecMap = new HashMap<>();

    /**
     * Logging handler factory.
     */
    private final IHandlerFactory handlerFactory;

    /**
     * Logger factory.
     */
    private final ILoggerFactory loggerFactory;

    Log(IHandlerFactory handlerFactory, ILoggerFactory loggerFactory) {
        this.handlerFactory = handlerFactory;
        this.loggerFactory = loggerFactory;
    }

    @Override
    public synchronized void createHandler(AbstractHandlerSpec spec) {
        checkPermission();
        String name = spec.getName();
        if (handlerMap.containsKey(name)) {
            throw new HandlerAlreadyExistsException(
                    MessageFormat.format(
                            IMessagesList.Messages.log_Handler__0__already_exists(),
                            name));
        }
        // The factory runs before either map is touched, so if it throws, the name stays free and
        // nothing is registered.
        Handler handler = this.handlerFactory.createHandler(spec);
        handlerSpecMap.put(name, spec);
        handlerMap.put(name, handler);
    }

    @Override
    public synchronized void updateHandler(AbstractHandlerSpec spec) {
        checkPermission();
        String handlerName = spec.getName();
        Handler oldHandler = getHandler(handlerName);
        AbstractHandlerSpec oldHandlerSpec = getHandlerSpec(handlerName);
        // An equal spec returns early, so reapplying an unchanged configuration does not touch the
        // handler.
        if (oldHandlerSpec.equals(spec)) {
            return;
        }
        // The factory gets the existing Handler with the old and new spec; handlerMap keeps that
        // same object, so loggers holding it are not rewired here.
        this.handlerFactory.updateHandler(oldHandler, oldHandlerSpec, spec);
        handlerSpecMap.put(handlerName, spec);
        LOGGER.debug("Handler {} has been replaced.", handlerName);
    }

    @Override
    public synchronized void updateLogger(LoggerSpec spec) {
        checkPermission();
        String loggerName = spec.getName();
        java.util.logging.Logger oldLogger = getLogger(loggerName);
        var oldLoggerSpec = getLoggerSpec(loggerName);
        if (oldLoggerSpec.equals(spec)) {
            return;
        }
        // Level and parent-handler flag are set directly, then the handler lists are diffed by
        // name: old [a, b] and new [b, c] give added [c] and removed [a], while b stays attached
        // untouched.
        oldLogger.setLevel(spec.getLevel());
        oldLogger.setUseParentHandlers(spec.isUseParentHandlers());
        List<String> oldHandlers = oldLoggerSpec.getHandlers();
        List<String> newHandlers = spec.getHandlers();
        List<String> addedHandlers = newHandlers.stream().filter(
                o -> !oldHandlers.contains(o)).collect(Collectors.toList());
        List<String> removedHandlers =
                oldHandlers.stream().filter(o -> !newHandlers.contains(o))
                        .collect(Collectors.toList());
        // Each change goes through addHandlerToLogger, which also writes intermediate specs; an
        // unregistered name throws HandlerNotFoundException there, leaving the level change and
        // earlier additions applied. The lock is reentrant, so the nested synchronized call does
        // not block.
        for (String addedHandler : addedHandlers) {
            addHandlerToLogger(addedHandler, loggerName);
        }
        if (!addedHandlers.isEmpty()) {
            LOGGER.trace("Added handlers {} to {} ", addedHandlers,
                    toReadableLoggerName(loggerName));
        }
        for (String removedHandler : removedHandlers) {
            removeHandlerFromLogger(removedHandler, loggerName);
        }
        if (!removedHandlers.isEmpty()) {
            LOGGER.trace("Removed handlers {} from {} ", removedHandlers,
                    toReadableLoggerName(loggerName));
        }
        // Stored last, replacing the intermediate specs written by the add and remove calls above.
        loggerSpecMap.put(loggerName, spec);
    }

    @Override
    public synchronized void createLogger(LoggerSpec spec) {
        checkPermission();
        String name = spec.getName();
        if (loggerMap.containsKey(name)) {
            throw new LoggerAlreadyExistsException(
                    MessageFormat.format(
                            IMessagesList.Messages.log_Logger__0__already_exists(),
                            name));
        }
        // All names are checked before the logger is obtained, so an unknown handler leaves no
        // logger registered.
        List<String> handlers = spec.getHandlers();
        for (String handlerName : handlers) {
            // if one of the handlers are not registered, exception is thrown
            getHandler(handlerName);
        }
        java.util.logging.Logger logger = this.loggerFactory.getLogger(spec);
        for (String handlerName : handlers) {
            // Cannot be null here: every name passed the check above under the same lock.
            Handler handler = this.handlerMap.get(handlerName);
            logger.addHandler(handler);
        }
        loggerSpecMap.put(name, spec);
        loggerMap.put(name, logger);
    }

    @Override
    public synchronized void addHandlerToLogger(String handlerName,
            String loggerName)
            throws LoggerNotFoundException, HandlerNotFoundException {
        checkPermission();
        java.util.logging.Logger logger = getLogger(loggerName);
        Handler handler = getHandler(handlerName);
        LoggerSpec loggerSpec = getLoggerSpec(loggerName);
        if (loggerSpec.getHandlers().contains(handlerName)) {
            // if handler is already added to logger, nothing has to be done
            return;
        }
        loggerSpecMap.put(loggerName, loggerSpec.addHandler(handlerName));
        logger.addHandler(handler);
    }

    @Override
    public synchronized void removeHandler(String handlerName) {
        checkPermission();
        // Both maps are cleared before the null check, so an unknown name returns quietly instead
        // of throwing.
        Handler handler = handlerMap.remove(handlerName);
        AbstractHandlerSpec handlerSpec = handlerSpecMap.remove(handlerName);
        if (handler == null) {
            return;
        }
        // Every stored logger spec is replaced by its removeHandler result for this name.
        loggerSpecMap.replaceAll((loggerName, loggerSpec) -> loggerSpec.removeHandler(handlerName));
        // Detaching walks every logger LogManager knows, which also covers loggers outside
        // loggerMap.
        LogManager logManager = LogManager.getLogManager();
        Iterator<String> loggerNamesIter =
                logManager.getLoggerNames().asIterator();
        while (loggerNamesIter.hasNext()) {
            String loggerName = loggerNamesIter.next();
            // a listed logger may already have been garbage collected
            java.util.logging.Logger logger = logManager.getLogger(loggerName);
            if (logger != null) {
                logger.removeHandler(handler);
            }
        }
        // Closing comes after detaching, so no logger still holds the handler once it is closed.
        handler.close();
    }

    @Override
    public synchronized void removeHandlerFromLogger(String handlerName,
            String loggerName)
            throws LoggerNotFoundException, HandlerNotFoundException {
        checkPermission();
        java.util.logging.Logger logger = getLogger(loggerName);
        Handler handler = getHandler(handlerName);
        LoggerSpec loggerSpec = getLoggerSpec(loggerName);
        if (!loggerSpec.getHandlers().contains(handlerName)) {
            // if handler is not found in logger spec, nothing has to be done
            return;
        }
        loggerSpecMap.put(loggerName, loggerSpec.removeHandler(handlerName));
        logger.removeHandler(handler);
    }

    @Override
    public synchronized void removeLogger(String name) {
        checkPermission();
        // As in removeHandler, both maps are cleared first and an unknown name returns quietly.
        java.util.logging.Logger logger = loggerMap.remove(name);
        LoggerSpec loggerSpec = loggerSpecMap.remove(name);
        if (logger == null) {
            return;
        }
        // The JUL logger itself stays in LogManager, so it is reset: handlers are detached but not
        // closed and stay registered here, parent handlers are used again, and a null level makes
        // it inherit its parent's level.
        for (var handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.setUseParentHandlers(true);
        logger.setLevel(null);
    }

    @Override
    @Nonnull
    public synchronized Level setHandlerLevel(String name, Level newLevel)
            throws
            HandlerNotFoundException {
        checkPermission();
        Handler handler = getHandler(name);
        Level oldLevel = handler.getLevel();
        // Only the live handler changes; handlerSpecMap keeps the old level, and a later
        // updateHandler compares against that stored spec.
        handler.setLevel(newLevel);
        return oldLevel;
    }

    @Override
    @Nonnull
    public synchronized Level setLoggerLevel(String name, Level newLevel)
            throws
            LoggerNotFoundException {
        checkPermission();
        java.util.logging.Logger logger = getLogger(name);
        // Returns the previous level; as with setHandlerLevel, the stored spec keeps its old
        // level.
        Level oldLevel = logger.getLevel();
        logger.setLevel(newLevel);
        return oldLevel;
    }

    @Nonnull
    @Override
    public synchronized List<String> getLoggerNames() {
        // List.copyOf gives an unmodifiable snapshot taken under the lock, so callers can iterate
        // without holding it; the root logger appears as an empty name.
        return List.copyOf(loggerMap.keySet());
    }

    @Nonnull
    @Override
    public synchronized List<String> getHandlerNames() {
        return List.copyOf(handlerMap.keySet());
    }

    /**
     * Runs first in every mutating method, so a SecurityException from checkAccess is thrown
     * before any state changes.
     */
    private void checkPermission() {
        // When the security manager is disabled, this call is no-op
        LogManager.getLogManager().checkAccess();
    }

    private Handler getHandler(String name)
            throws HandlerNotFoundException {
        Handler handler = handlerMap.get(name);
        if (handler == null) {
            throw new HandlerNotFoundException(
                    MessageFormat.format(
                            IMessagesList.Messages.log_Handler__0__not_found(),
                            name));
        }
        return handler;
    }

    private java.util.logging.Logger getLogger(String loggerName)
            throws LoggerNotFoundException {
        java.util.logging.Logger logger = loggerMap.get(loggerName);
        if (logger == null) {
            throw new LoggerNotFoundException(
                    MessageFormat.format(
                            IMessagesList.Messages.log_Logger__0__not_found(),
                            toReadableLoggerName(loggerName)));
        }
        return logger;
    }

    private LoggerSpec getLoggerSpec(String loggerName)
            throws LoggerNotFoundException {
        // Looking up the logger first turns a missing name into LoggerNotFoundException, leaving
        // IllegalStateException for a logger whose spec is absent.
        getLogger(loggerName);
        LoggerSpec loggerSpec = loggerSpecMap.get(loggerName);
        if (loggerSpec == null) {
            throw new IllegalStateException(
                    "Logger " + toReadableLoggerName(loggerName)
                            + " exists, but corresponding specification does not exist.");
        }
        return loggerSpec;
    }

    private AbstractHandlerSpec getHandlerSpec(String handlerName)
            throws HandlerNotFoundException {
        // Same order as getLoggerSpec: an unknown name throws HandlerNotFoundException before the
        // spec map is read.
        getHandler(handlerName);
        var handlerSpec = handlerSpecMap.get(handlerName);
        if (handlerSpec == null) {
            throw new IllegalStateException(
                    "Handler " + toReadableLoggerName(handlerName)
                            + " exists, but corresponding specification does not exist.");
        }
        return handlerSpec;
    }

    /**
     * Turns the empty root-logger name back into ROOT for messages; other names pass through
     * unchanged.
     */
    private String toReadableLoggerName(String loggerName) {
        return loggerName.isEmpty() ? LoggingSpecMapper.ROOT_LOGGER_NAME : loggerName;
    }
}
