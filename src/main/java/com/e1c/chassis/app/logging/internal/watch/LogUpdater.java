/*
 * Brings a live ILog in line with a new LoggingSpec by matching names. Handlers and loggers named
 * in both are updated, those only in the spec are created, and those only in the log are removed.
 * Removals wait until all creates and updates have finished, and loggers are removed before
 * handlers. If a create or update throws, nothing is removed.
 */
package com.e1c.chassis.app.logging.internal.watch;

import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggingSpec;
import com.e1c.chassis.app.logging.internal.LoggingSpecMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LogUpdater} responsible for actual logging system update.
 */
class LogUpdater {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogUpdater.class);

	private final ILog log;

	/**
	 * Creates an {@link LogUpdater} for given built-in log.
	 *
	 * @param log {@link ILog}
	 */
	LogUpdater(ILog log) {
		this.log = log;
	}

	/**
	 * Updates the log according to the new logging specification.
	 *
	 * @param spec - new logging specification
	 */
	void update(LoggingSpec spec) {
		// Each sync step only returns the names it would drop, so removal happens in one final
		// pass.
		List<String> handlerNamesToRemove = updateHandlers(spec);
		List<String> loggerNamesToRemove = updateLoggers(spec);
		removeRedundantLoggersAndHandlers(handlerNamesToRemove, loggerNamesToRemove);
	}

	private List<String> updateHandlers(LoggingSpec spec) {
		// Copying into sets gives fast contains checks, and a name repeated in either list is
		// handled only once.
		Set<String> oldHandlerNames = new HashSet<>(log.getHandlerNames());
		Set<String> newHandlerNames = new HashSet<>(spec.getHandlerNames());

		List<String> handlerNamesToRemove = new ArrayList<>();
		// Example: with old {a, b} and new {b, c}, b is updated, c is created, and a is returned
		// for removal.
		for (String newHandlerName : newHandlerNames) {
			if (oldHandlerNames.contains(newHandlerName)) {
				log.updateHandler(spec.getHandlerSpec(newHandlerName));
				LOGGER.trace("Updated handler {}", newHandlerName);
			} else {
				log.createHandler(spec.getHandlerSpec(newHandlerName));
				LOGGER.trace("Created handler {}", newHandlerName);
			}
		}
		// Names found only in the old set are collected here, and
		// removeRedundantLoggersAndHandlers drops them later.
		for (String handlerName : oldHandlerNames) {
			if (!newHandlerNames.contains(handlerName)) {
				handlerNamesToRemove.add(handlerName);
			}
		}
		return handlerNamesToRemove;
	}

	private List<String> updateLoggers(LoggingSpec spec) {
		Set<String> oldLoggerNames = new HashSet<>(log.getLoggerNames());
		Set<String> newLoggerNames = new HashSet<>(spec.getLoggerNames());

		List<String> loggerNamesToRemove = new ArrayList<>();
		for (String newLoggerName : newLoggerNames) {
			if (oldLoggerNames.contains(newLoggerName)) {
				log.updateLogger(spec.getLoggerSpec(newLoggerName));
				// The isTraceEnabled guard skips building the readable name when tracing is off.
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Updated logger {}", toReadableLoggerName(newLoggerName));
				}
			} else {
				log.createLogger(spec.getLoggerSpec(newLoggerName));
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Created logger {}", toReadableLoggerName(newLoggerName));
				}
			}
		}
		for (String loggerName : oldLoggerNames) {
			if (!newLoggerNames.contains(loggerName)) {
				loggerNamesToRemove.add(loggerName);
			}
		}
		return loggerNamesToRemove;
	}

	private void removeRedundantLoggersAndHandlers(
			List<String> handlerNamesToRemove, List<String> loggerNamesToRemove) {
		for (String removedLogger : loggerNamesToRemove) {
			log.removeLogger(removedLogger);
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Removed logger {}", toReadableLoggerName(removedLogger));
			}
		}
		for (String removedHandler : handlerNamesToRemove) {
			log.removeHandler(removedHandler);
			LOGGER.trace("Removed handler {}", removedHandler);
		}
	}

	/**
	 * The root logger's name is empty, so trace output shows LoggingSpecMapper.ROOT_LOGGER_NAME
	 * for it. For example, "" becomes that constant, while "com.x" is returned as it is.
	 */
	private String toReadableLoggerName(String loggerName) {
		return loggerName.isEmpty() ? LoggingSpecMapper.ROOT_LOGGER_NAME : loggerName;
	}
}
