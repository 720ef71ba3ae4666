package com.e1c.chassis.app.logging.watch;

/**
 * Used to set a handler that will be called after the log file is updated.
 */
public interface ILogUpdateSubscriber {
	/**
	 * The handler gets no details about the update, only the notification itself.
	 */
	void registerHandler(Runnable handler);
}
