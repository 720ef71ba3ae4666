/*
 * Turns a LoggerSpec into a java.util.logging logger: it rejects a spec without a name or level,
 * then fetches the named logger and sets its level and parent-handler flag.
 */
package com.e1c.chassis.app.logging.internal.logger;

import com.e1c.chassis.app.logging.InvalidLoggerException;
import com.e1c.chassis.app.logging.LoggerSpec;

import java.util.logging.Logger;

public class LoggerFactory implements ILoggerFactory {

	@Override
	public Logger getLogger( LoggerSpec spec ) throws InvalidLoggerException {

		// The name is checked before the level, so a spec missing both reports the missing name.
		if ( spec.getName() == null ) {
			throw new InvalidLoggerException( IMessagesList.Messages.loggerFactory_Name_is_missing() );
		}

		if ( spec.getLevel() == null ) {
			throw new InvalidLoggerException( IMessagesList.Messages.loggerFactory_Level_is_missing() );
		}

		// Logger.getLogger returns a live logger of this name if there is one, so its settings are
		// overwritten.
		Logger logger = Logger.getLogger( spec.getName() );
		logger.setLevel( spec.getLevel() );
		logger.setUseParentHandlers( spec.isUseParentHandlers() );

		return logger;
	}


}
