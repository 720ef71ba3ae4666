/*
 * Formats records with TechLogFormatter and writes them through StreamHandler, wrapping the given
 * stream in UnclosableOutputStream first.
 */
package com.e1c.chassis.app.logging.internal.lazy;

import com.e1c.chassis.app.logging.internal.UnclosableOutputStream;
import com.e1c.chassis.app.logging.internal.format.TechLogFormatter;

import java.io.OutputStream;
import java.util.logging.StreamHandler;

class OutputHandler extends StreamHandler  {

	/**
	 * Creates OutputHandler
	 * @param outputStream OutputStream
	 */
	OutputHandler(OutputStream outputStream) {
		// StreamHandler.close closes the stream it was handed, which here is the wrapper and not
		// the caller's stream.
		super(
				new UnclosableOutputStream( outputStream ),
				new TechLogFormatter()
		);
	}
}
