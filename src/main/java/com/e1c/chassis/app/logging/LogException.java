package com.e1c.chassis.app.logging;

/**
 * Base of the logging exceptions. It is unchecked, so it also leaves Runnable bodies and
 * privileged actions.
 */
public class LogException extends RuntimeException {
    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
