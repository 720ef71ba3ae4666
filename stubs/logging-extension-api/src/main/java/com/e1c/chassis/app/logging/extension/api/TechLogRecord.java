package com.e1c.chassis.app.logging.extension.api;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Stand-in: an event of native code for the technological log. Parameters are arrays of
 * alternating keys and values.
 */
public class TechLogRecord extends LogRecord {
    private final String eventName;
    private final long durationTicks;
    private final int depth;
    private final String processName;
    private final int nativeThreadId;
    private final String threadName;
    private final String componentName;
    private final String sourceFileName;
    private final int line;
    private final String[] selfParams;
    private final String[] contextParams;

    public TechLogRecord(Level level, String eventName, long durationTicks, int depth, String processName,
                         int nativeThreadId, String threadName, String componentName, String sourceFileName,
                         int line, String[] selfParams, String[] contextParams) {
        super(level, null);
        this.eventName = eventName;
        this.durationTicks = durationTicks;
        this.depth = depth;
        this.processName = processName;
        this.nativeThreadId = nativeThreadId;
        this.threadName = threadName;
        this.componentName = componentName;
        this.sourceFileName = sourceFileName;
        this.line = line;
        this.selfParams = selfParams;
        this.contextParams = contextParams;
    }

    public String getEventName() {
        return eventName;
    }

    public long getDurationTicks() {
        return durationTicks;
    }

    public int getDepth() {
        return depth;
    }

    public String getProcessName() {
        return processName;
    }

    public int getNativeThreadId() {
        return nativeThreadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public int getLine() {
        return line;
    }

    public String[] getSelfParams() {
        return selfParams;
    }

    public String[] getContextParams() {
        return contextParams;
    }
}
