/*
 * A LogException subtype that carries only a message; ILog.createLogger declares it.
 */
package com.e1c.chassis.app.logging;

public final class LoggerAlreadyExistsException extends LogException {
    public LoggerAlreadyExistsException(String message) {
        super(message);
    }
}
