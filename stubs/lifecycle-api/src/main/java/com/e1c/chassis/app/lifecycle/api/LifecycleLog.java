package com.e1c.chassis.app.lifecycle.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in: the log of lifecycle steps.
 */
public final class LifecycleLog {
    public static final Logger LC_LOG = LoggerFactory.getLogger(LifecycleLog.class);

    private LifecycleLog() {
    }
}
