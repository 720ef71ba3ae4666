/*
 * Holds one Log, built at class initialization from a HandlerFactory using a CurrentConsole and a
 * LoggerFactory, and returns that same instance on every call.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.internal.handler.HandlerFactory;
import com.e1c.chassis.app.logging.internal.logger.LoggerFactory;

public final class LogProvider {

    private static final Log LOG = new Log(
            new HandlerFactory(new CurrentConsole()), new LoggerFactory());

    public static ILog provider() {
        return LOG;
    }

    private LogProvider() {
    }
}
