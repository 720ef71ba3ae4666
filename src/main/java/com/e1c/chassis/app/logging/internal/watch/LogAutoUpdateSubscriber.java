/*
 * Spring component that exposes ILogUpdateSubscriber by handing each registered handler to
 * LogAutoUpdater, whose file watcher runs it after the logging configuration file changes.
 */
package com.e1c.chassis.app.logging.internal.watch;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.app.logging.watch.ILogUpdateSubscriber;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(LogAutoUpdateSubscriber.COMPONENT_NAME)
class LogAutoUpdateSubscriber implements ILogUpdateSubscriber {

	static final String COMPONENT_NAME = "chassis.LogAutoUpdateSubscriber";

	private final LogAutoUpdater updater;

	/**
	 * Creates LogAutoUpdateSubscriber
	 *
	 * @param updater {@link LogAutoUpdater}
	 */
	@Autowired
	LogAutoUpdateSubscriber(LogAutoUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void registerHandler(@Nonnull Runnable handler) {
		// Requires LogAutoUpdater.activate to have run first, because that is where the watcher
		// this delegates to is created.
		updater.registerHandler(handler);
	}
}
