package com.e1c.chassis.app.logging.extension.api;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Stand-in: a record that carries the name of the thread that logged it and that thread's MDC
 * properties.
 */
public class ChassisRecord extends LogRecord {
    private final String threadName;
    private final Map<String, String> mdcPropertyMap;

    public ChassisRecord(Level level, String message, String threadName, Map<String, String> mdcPropertyMap) {
        super(level, message);
        this.threadName = threadName;
        this.mdcPropertyMap = Map.copyOf(mdcPropertyMap);
    }

    public String getThreadName() {
        return threadName;
    }

    public Map<String, String> getMdcPropertyMap() {
        return mdcPropertyMap;
    }
}
