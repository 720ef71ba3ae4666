package com.e1c.chassis.app.logging.internal.lazy;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Buffers log records in memory and writes them to the output stream when the buffer is full.
 */
class MemoryHandler extends Handler  {

	private static final int DEFAULT_SIZE = 1000;

	private ArrayList<LogRecord> buffer = new ArrayList<>();

	private OutputStream output;

	/**
	 * Constructs a memory-based {@link Handler} that writes buffered records to the
	 * specified {@link java.io.OutputStream}.
	 */
	MemoryHandler( OutputStream output ) {
		this.output = output;
	}

	@Override
	public synchronized void publish( LogRecord record ) {
		buffer.add( record );
		// After 1000 records the buffer is written and emptied, so only records published since
		// the last write are replayed by LazyLogRunner.
		if ( buffer.size() >= DEFAULT_SIZE ) {
			publishToOutput();
		}
	}

	@Override
	public void flush() {
		// do nothing
	}

	@Override
	public void close() throws SecurityException {
		setLevel( Level.OFF );
		buffer.clear();
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// Every record is accepted whatever its level, because filtering happens when records are
		// replayed.
		return true;
	}

	void publishToOutput() {
		logToOutputStream( buffer, output );
		buffer.clear();
	}

	List<LogRecord> getBuffer() {
		// The caller gets a copy, so later publishes do not change a replay already in progress.
		return new ArrayList<>( buffer );
	}

	private void logToOutputStream( List<LogRecord> logs, OutputStream outputStream ) {
		// create a OutputHandler
		OutputHandler outputHandler = new OutputHandler( outputStream );

		// publish to the handler
		for ( LogRecord lr : logs ) {
			outputHandler.publish( lr );
		}

		// flush handlers
		outputHandler.flush();
		outputHandler.close();
	}

}
