package com.e1c.chassis.app.logging.internal.logger;

import com.e1c.chassis.app.logging.InvalidLoggerException;
import com.e1c.chassis.app.logging.LoggerSpec;

import java.util.logging.Logger;

/**
 * A logger factory accepting name and level and returning a log instance corresponding to them.
 */
public interface ILoggerFactory {

	/**
	 * Gets the logger instance that corresponds to given spec
	 * @param spec logger spec
	 * @return a logger instance
	 */
	Logger getLogger( LoggerSpec spec ) throws InvalidLoggerException;

}
