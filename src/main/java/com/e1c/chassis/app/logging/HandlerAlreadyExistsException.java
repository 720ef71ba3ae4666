/*
 * A LogException subtype that carries only a message; ILog.createHandler declares it.
 */
package com.e1c.chassis.app.logging;

public final class HandlerAlreadyExistsException extends LogException {
    public HandlerAlreadyExistsException(String message) {
        super(message);
    }
}
