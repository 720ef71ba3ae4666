/*
 * Writes a handler's head, formatted log records and tail to one OutputStream, turning each text
 * into bytes with the handler's encoding. The Handler is passed to every call instead of being
 * stored. Its formatter, encoding and error manager are read at each write, so changes made on the
 * handler apply to the next write. No method throws on I/O failure; each IOException goes to the
 * handler's ErrorManager with the matching CLOSE_FAILURE, FLUSH_FAILURE or WRITE_FAILURE code.
 */
package com.e1c.chassis.app.logging.internal.handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

class HandlerOutput implements IHandlerOutput {
    private final OutputStream stream;

    HandlerOutput(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void close(Handler handler) {
        try {
            stream.close();
        } catch (IOException e) {
            ErrorManager manager = handler.getErrorManager();
            manager.error(
                    IMessagesList.Messages.handlerOutputStream_Failed_to_close(),
                    e,
                    ErrorManager.CLOSE_FAILURE
            );
        }
    }

    @Override
    public void flush(Handler handler) {
        try {
            stream.flush();
        } catch (IOException e) {
            ErrorManager manager = handler.getErrorManager();
            manager.error(
                    IMessagesList.Messages.handlerOutputStream_Failed_to_flush(),
                    e,
                    ErrorManager.FLUSH_FAILURE
            );
        }
    }

    @Override
    public void writeHead(Handler handler) {
        byte[] bytes = encodeHead(handler);
        try {
            // A failed write is reported but not retried, and the caller continues as if it had
            // succeeded.
            stream.write(bytes);
        } catch (IOException e) {
            ErrorManager manager = handler.getErrorManager();
            manager.error(
                    IMessagesList.Messages.handlerOutputStream_Failed_to_write_head(),
                    e,
                    ErrorManager.WRITE_FAILURE
            );
        }
    }

    @Override
    public void writeLogRecord(Handler handler, LogRecord record) {
        byte[] bytes = encodeLogRecord(handler, record);
        try {
            stream.write(bytes);
        } catch (IOException e) {
            ErrorManager manager = handler.getErrorManager();
            manager.error(
                    IMessagesList.Messages.handlerOutputStream_Failed_to_write_record(),
                    e,
                    ErrorManager.WRITE_FAILURE
            );
        }
    }

    @Override
    public void writeTail(Handler handler) {
        byte[] bytes = encodeTail(handler);
        try {
            stream.write(bytes);
        } catch (IOException e) {
            ErrorManager manager = handler.getErrorManager();
            manager.error(
                    IMessagesList.Messages.handlerOutputStream_Failed_to_write_tail(),
                    e,
                    ErrorManager.WRITE_FAILURE
            );
        }
    }

    private byte[] encodeHead(Handler handler) {
        Formatter formatter = handler.getFormatter();
        String message = formatter.getHead(handler);
        return encodeMessage(handler, message);
    }

    private byte[] encodeLogRecord(Handler handler, LogRecord record) {
        Formatter formatter = handler.getFormatter();
        // A formatter must already be set on the handler; no null check is made before format is
        // called.
        String message = formatter.format(record);
        return encodeMessage(handler, message);
    }

    /**
     * A null text from the formatter becomes an empty array, so writing it sends zero bytes. A
     * null encoding uses the platform default charset. An unsupported encoding is reported as
     * WRITE_FAILURE and then falls back to that default, so the text is still written.
     */
    private byte[] encodeMessage(Handler handler, String message) {
        byte[] bytes;
        if (message != null) {
            String encoding = handler.getEncoding();
            if (encoding != null) {
                try {
                    bytes = message.getBytes(encoding);
                } catch (UnsupportedEncodingException e) {
                    ErrorManager manager = handler.getErrorManager();
                    manager.error(
                            IMessagesList.Messages.handlerOutputStream_Encoding__0__is_not_supported(encoding),
                            e,
                            ErrorManager.WRITE_FAILURE
                    );
                    bytes = message.getBytes();
                }
            } else {
                bytes = message.getBytes();
            }
        } else {
            bytes = new byte[0];
        }
        return bytes;
    }

    private byte[] encodeTail(Handler handler) {
        Formatter formatter = handler.getFormatter();
        String message = formatter.getTail(handler);
        return encodeMessage(handler, message);
    }
}
