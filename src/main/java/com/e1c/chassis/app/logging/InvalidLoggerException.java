/*
 * A LogException subtype with an optional cause, declared by ILog's logger create and update
 * methods.
 */
package com.e1c.chassis.app.logging;

public final class InvalidLoggerException extends LogException {
    public InvalidLoggerException(String message) {
        super(message);
    }

    public InvalidLoggerException(String message, Throwable cause) {
        super(message, cause);
    }
}
