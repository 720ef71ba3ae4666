/*
 * A LogException subtype that carries only a message; several ILog methods declare it.
 */
package com.e1c.chassis.app.logging;

public final class HandlerNotFoundException extends LogException {
    public HandlerNotFoundException(String message) {
        super(message);
    }
}
