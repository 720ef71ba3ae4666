/*
 * Spring bean that, once its properties are set, registers a JVM shutdown hook thread named
 * jul-flush. At shutdown that thread walks every logger name known to the LogManager. It calls
 * close on each handler attached directly to each logger, so a handler shared by several loggers
 * is closed once per logger.
 */
package com.e1c.chassis.app.logging.internal.handler;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * Регистрирует хук завершения, закрывающий обработчики, зарегистрированные в JUL.
 *
 */
@Component("chassis.JulFlushingShutdownHookRegistrar")
class JulFlushingShutdownHookRegistrar implements InitializingBean {
    private static final String JUL_FLUSHING_THREAD_NAME = "jul-flush";

    @Override
    public void afterPropertiesSet() {
        // Registration runs privileged so adding the shutdown hook uses this class's permissions.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                Runtime.getRuntime().addShutdownHook(new JulFlushingThread());
                LoggerFactory.getLogger(JulFlushingShutdownHookRegistrar.class)
                        .debug("JUL logger handlers flushing hook has been registered.");
                return null;
            }
        });
    }

    private static final class JulFlushingThread extends Thread {
        JulFlushingThread() {
            super(JUL_FLUSHING_THREAD_NAME);
        }

        @Override
        public void run() {
            LoggerFactory.getLogger(JulFlushingShutdownHookRegistrar.class)
                    .debug("Going to flush JUL logger handlers.");
            LogManager logManager = LogManager.getLogManager();
            for (Enumeration<String> loggerNames = logManager.getLoggerNames();
                    loggerNames.hasMoreElements();
            ) {
                Logger logger = logManager.getLogger(loggerNames.nextElement());
                // getLogger returns null for a name whose logger is no longer held, so such names
                // are skipped.
                if (logger == null) {
                    continue;
                }
                for (Handler handler : logger.getHandlers()) {
                    // Only SecurityException is swallowed, so one handler refusing to close does
                    // not stop the others.
                    try {
                        handler.close();
                    } catch (SecurityException ignored) {
                        // игнорировать
                    }
                }
            }
        }
    }
}
