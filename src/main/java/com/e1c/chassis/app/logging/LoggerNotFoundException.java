/*
 * A LogException subtype that carries only a message; ILog methods that address a logger by name
 * declare it.
 */
package com.e1c.chassis.app.logging;

public final class LoggerNotFoundException extends LogException {
    public LoggerNotFoundException(String message) {
        super(message);
    }
}
