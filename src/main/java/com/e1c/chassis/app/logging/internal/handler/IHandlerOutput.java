/*
 * Output operations for a handler's stream, each receiving the Handler it acts for.
 */
package com.e1c.chassis.app.logging.internal.handler;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

interface IHandlerOutput {
    void close(Handler handler);

    void flush(Handler handler);

    void writeHead(Handler handler);

    void writeLogRecord(Handler handler, LogRecord logRecord);

    void writeTail(Handler handler);
}
