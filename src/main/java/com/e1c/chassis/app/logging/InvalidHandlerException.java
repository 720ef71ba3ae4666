package com.e1c.chassis.app.logging;

/**
 * Declared by createHandler and updateHandler for a spec that cannot be applied. A cause is
 * optional.
 */
public final class InvalidHandlerException extends LogException {
    public InvalidHandlerException(String message) {
        super(message);
    }

    public InvalidHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
