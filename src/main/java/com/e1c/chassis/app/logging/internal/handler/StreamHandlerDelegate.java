/*
 * Writes log records to an IHandlerOutput. The head is written before the first record, or at
 * close when no record was written, so a closed output always has a head and a tail. All output
 * calls run under the instance lock; once closed, publish and flush do nothing and close doesn't
 * write again.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.LogException;

import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

class StreamHandlerDelegate implements IHandlerDelegate {

    private final IHandlerOutput output;
    private boolean headIsWritten;
    private boolean closed;

    StreamHandlerDelegate(final IHandlerOutput output) {
        this.output = output;
    }

    /**
     * Wraps a raw stream in HandlerOutput.
     */
    StreamHandlerDelegate(final OutputStream stream) {
        this(new HandlerOutput(stream));
    }

    @Override
    public void updateConfig(final AbstractHandlerSpec spec) {
        // nothing to do here
    }

    @Override
    public void open() throws LogException {
        // nothing to do here
    }

    @Override
    public synchronized void close(final Handler handler) {
        if (!closed) {
            if (!headIsWritten) {
                output.writeHead(handler);
                headIsWritten = true;
            }
            output.writeTail(handler);
            output.close(handler);
            closed = true;
        }
    }

    @Override
    public void publish(final Handler handler, final LogRecord record) {
        // The loggability check runs before taking the lock, so rejected records never wait for
        // it.
        if (handler.isLoggable(record)) {
            synchronized (this) {
                if (!closed) {
                    if (!headIsWritten) {
                        output.writeHead(handler);
                        headIsWritten = true;
                    }
                    output.writeLogRecord(handler, record);
                }
            }
        }
    }

    @Override
    public synchronized void flush(final Handler handler) {
        if (!closed) {
            output.flush(handler);
        }
    }

}
