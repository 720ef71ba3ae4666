/*
 * Keeps logging in step with logging.yml in the instance's config directory. Activation builds a
 * LogUpdater for the current log and a FileUpdateWatcher over the instance root directory. When no
 * change to the file has been seen for one second, the watcher's callback thread rereads the spec
 * and applies it. Deactivation stops the watcher, so activate must run before deactivate or
 * registerHandler. Handlers added through registerHandler run in registration order on the same
 * thread, after the reload handler that activate registers.
 */
package com.e1c.chassis.app.logging.internal.watch;

import static com.e1c.chassis.app.lifecycle.api.LifecycleLog.LC_LOG;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.app.instance.api.IInstance;
import com.e1c.chassis.app.lifecycle.api.Activate;
import com.e1c.chassis.app.lifecycle.api.Deactivate;
import com.e1c.chassis.app.lifecycle.api.LifecycleGroup;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggingSpec;
import com.e1c.chassis.app.logging.internal.LogProvider;
import com.e1c.chassis.app.logging.internal.LoggingSpecReader;
import com.e1c.chassis.config.InvalidConfigException;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(LogAutoUpdater.COMPONENT_NAME)
class LogAutoUpdater {

	static final String COMPONENT_NAME = "chassis.LogAutoUpdater";

	private static final Logger LOGGER = LoggerFactory.getLogger(LogAutoUpdater.class);

	private final IInstance instance;

	private LogUpdater logUpdater;

	private FileUpdateWatcher fileUpdateWatcher;

	/**
	 * Creates an {@link LogAutoUpdater}
	 *
	 * @param instance {@link IInstance}
	 */
	@Autowired
	LogAutoUpdater(IInstance instance) {
		this.instance = instance;
	}

	@Activate
	@LifecycleGroup("chassis-lifecycle")
	void activate() {
		ILog log = LogProvider.provider();
		logUpdater = new LogUpdater(log);

		// The watcher's start throws IllegalStateException unless the config file lies somewhere
		// under this root directory.
		Path rootDirectory = instance.getRootDirectory();
		Path configFile = instance.getConfigDirectory().resolve("logging.yml");

		LC_LOG.debug("Creating a file update watcher for {}.", configFile);

		// Loggers are updated only after a quiet period of one second following the last
		// change event, not on every single event.
		fileUpdateWatcher = new FileUpdateWatcher(rootDirectory, configFile, 1L);
		// This handler is registered before start and before any other handler, so on each change
		// the reload runs first. The info line is logged before the reload is attempted.
		fileUpdateWatcher.registerHandler(() -> {
			LOGGER.info(IMessagesList.Messages.updatingLogger());
			onUpdate();
		});
		fileUpdateWatcher.start();

		LC_LOG.debug("The file update watcher for {} created.", configFile);
		LOGGER.debug("Logger updater has been registered.");
	}

	@Deactivate
	@LifecycleGroup("chassis-lifecycle")
	void deactivate() {
		LC_LOG.debug("Going to stop the file update watcher.");
		// Stopping interrupts and joins the watcher thread, then shuts down the callback executor,
		// so pending reloads are dropped.
		fileUpdateWatcher.stop();
		LC_LOG.debug("The file update watcher stopped.");
		LOGGER.debug("Logger updater has been unregistered.");
	}

	void registerHandler(@Nonnull Runnable handler) {
		fileUpdateWatcher.registerHandler(handler);
	}

	private void onUpdate() {
		try {
			// The spec is read again on every change and not cached, so each reload sees the file
			// as it is when the callback runs.
			LoggingSpec loggingSpec = new LoggingSpecReader(instance.getConfigDirectory())
					.readLoggingSpec();
			logUpdater.update(loggingSpec);
		} catch (InvalidConfigException ex) {
			LOGGER.warn(IMessagesList.Messages.unableToUpdateLoggerLoggingConfigurationIsInvalid(),
					ex);
		} catch (Exception ex) {
			LOGGER.warn(IMessagesList.Messages.unableToUpdateLogger(), ex);
		}
	}
}
