package com.e1c.chassis.app.logging;

/**
 * Log level part of logger and handler record formatting
 */
public enum LogLevel {
    /**
     * Show full log level name
     */
    FULL,
    /**
     * Show only the first letter of log level ('I')
     */
    INITIAL,
    /**
     * Show only the first letter of log level with postfix '!' ('I!')
     */
    INITIAL_WITH_EXCLAMATION_MARK
}
