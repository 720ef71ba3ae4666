package com.e1c.chassis.app.logging.internal.lazy;

import com.e1c.chassis.app.logging.internal.CurrentConsole;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * LazyLogRunner runs {@link Runnable} dumping logs to the memory dump until it successfully ends
 * or an uncaught Exception occurs.
 */
public final class LazyLogRunner  {

	private final CurrentConsole currentConsole;
	private final MemoryHandler logDump;

	/**
	 * Creates LazyLogRunner.
	 */
	public LazyLogRunner( CurrentConsole currentConsole ) {
		this.currentConsole = currentConsole;

		logDump = new MemoryHandler( System.err );

		try {
			logDump.setEncoding( currentConsole.determineStdErrEncoding() );
		} catch ( UnsupportedEncodingException ex ) {
			// The warning is replayed later through the logger of this name.
			String loggerName = getClass().getName();
			LogRecord record = new LogRecord( Level.WARNING, ex.toString() );
			record.setLoggerName( loggerName );
			logDump.publish( record );
		}
	}

	/**
	 * Runs the runnable body while logs dumping to the memory buffer.
	 * @param runnable {@link Runnable} to run
	 */
	public void run( Runnable runnable ) {
		Logger rootLogger = LogManager.getLogManager().getLogger( "" );

		// Detach the default handler
		for ( Handler h : rootLogger.getHandlers() ) {
			rootLogger.removeHandler( h );
		}

		// Reset must come before the dump is attached, because reset strips handlers from every
		// logger and would remove the dump as well.
		LogManager.getLogManager().reset();

		// Attach the memory dump handler
		rootLogger.addHandler( logDump );

		try {
			runnable.run();
		} catch ( Throwable e ) {
			// detach the dump handler to flush log records
			rootLogger.removeHandler( logDump );
			// On failure, buffered records go straight to stderr instead of being replayed to
			// their loggers.
			logDump.publishToOutput();

			OutputHandler errHandler = new OutputHandler( System.err );
			try {
				errHandler.setEncoding( currentConsole.determineStdErrEncoding() );
			} catch ( UnsupportedEncodingException uee ) {
				errHandler.publish( new LogRecord( Level.WARNING, uee.toString() ) );
			}

			errHandler.publish( new LogRecord( Level.SEVERE, e.toString() ) );
			errHandler.flush();
			// Rethrowing Throwable compiles because Runnable.run declares no checked exceptions.
			throw e;
		}

		// detach the dump handler
		rootLogger.removeHandler( logDump );

		// publish the dump to the loggers that originally created the records
		List<LogRecord> dump = logDump.getBuffer();
		// Each record is replayed through the logger named in it, found again or created if it was
		// collected, so that logger's current level and handlers decide the output. A record of an
		// anonymous logger has no name and is replayed through the root logger, its parent.
		for ( LogRecord lr : dump ) {
			String loggerName = lr.getLoggerName();
			Logger
					.getLogger( loggerName == null ? "" : loggerName )
					.log( lr );
		}

		// Closing drops the buffer and sets the level to OFF, so the dump cannot be reused
		// afterwards.
		logDump.close();
	}

}
