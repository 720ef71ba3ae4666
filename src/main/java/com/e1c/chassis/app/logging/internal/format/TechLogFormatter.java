/*
 * Renders a log record as one comma-separated line of key=value pairs. Records accepted by
 * isRecordFromNative are read as TechLogRecord and add their own duration ticks, event name,
 * depth, native thread, source location and parameter arrays. Other records get fixed JAVA event
 * parameters plus logger, message and exception. Free-text values pass through LogText, which
 * quotes them when they contain separators or quote marks.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.chassis.app.logging.extension.api.TechLogRecord;

import java.time.Instant;
import java.util.logging.LogRecord;

public final class TechLogFormatter extends AbstractTechLogFormatter {
    /**
     * Written where native records put their event name and depth.
     */
    private static final String DEFAULT_JAVA_EVENT_PARAMS = ",JAVA,0";

    @Override
    public String format(LogRecord r) {
        boolean fromNative = isRecordFromNative(r);
        TechLogRecord nativeRecord = fromNative ? (TechLogRecord) r : null;

        StringBuilder sb = new StringBuilder();
        if (fromNative) {
            // Native records add '-' and their own duration ticks after the time; other records
            // use a different formatter and have no duration.
            sb.append(DATE_FORMATTER_NO_TICKS.format(Instant.ofEpochMilli(r.getMillis())));
            sb.append('-').append(nativeRecord.getDurationTicks());
        } else {
            sb.append(DATE_FORMATTER_ZERO_TICKS.format(Instant.ofEpochMilli(r.getMillis())));
        }

        if (fromNative) {
            sb.append(',').append(nativeRecord.getEventName()).append(',').append(nativeRecord.getDepth());
        } else {
            sb.append(DEFAULT_JAVA_EVENT_PARAMS);
        }

        sb.append(",level=").append(mapJulLogLevel(r.getLevel()));
        if (fromNative) {
            appendIfApplicable(sb, "process", nativeRecord.getProcessName());
        }

        // appendPositiveInt and appendPositiveLong drop values of zero or less, so an unknown id
        // leaves out its key entirely.
        appendPositiveLong(sb, "pid", JVM_PID);
        if (fromNative) {
            appendPositiveInt(sb, "tid", nativeRecord.getNativeThreadId());
        }

        int threadId = r.getThreadID();
        appendPositiveInt(sb, "threadId", threadId);
        if (fromNative) {
            appendIfApplicable(sb, "thread", nativeRecord.getThreadName());
        } else {
            // Non-native records carry only a thread id, so the name is looked up from that id.
            appendIfApplicable(sb, "thread", getThreadNameById(threadId));
        }

        if (fromNative) {
            appendIfApplicable(sb, "component", nativeRecord.getComponentName());
            appendIfApplicable(sb, "class", nativeRecord.getSourceClassName());
            appendPositiveInt(sb, "line", nativeRecord.getLine());
            appendIfApplicable(sb, "file", nativeRecord.getSourceFileName());
            appendIfApplicable(sb, "func", nativeRecord.getSourceMethodName());

            // Self and context parameters are name/value arrays appended directly after the fixed
            // keys.
            append(sb, nativeRecord.getSelfParams());
            append(sb, nativeRecord.getContextParams());
        } else {
            appendIfApplicable(sb, "logger", r.getLoggerName());

            sb.append(",message=");
            // message is always present. A null message gives an empty value, which LogText leaves
            // unquoted, so the line reads ,message= with nothing after it.
            appendAnyString(sb, r.getMessage() == null ? "" : formatMessage(r));

            if (r.getThrown() != null) {
                sb.append(",exception=");
                // The stack trace is appended as it is, without passing through LogText.
                safePrintStackTrace(r.getThrown(), sb);
            }
        }

        sb.append(System.lineSeparator());

        return sb.toString();
    }

    private void appendAnyString(StringBuilder sb, String s) {
        LogText.transformAndAppend(s, sb);
    }

    private void appendIfApplicable(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(",");
            sb.append(key);
            sb.append("=");
            appendAnyString(sb, value);
        }
    }

    private void appendPositiveInt(StringBuilder sb, String key, int value) {
        if (value > 0) {
            sb.append(",");
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
    }

    private void appendPositiveLong(StringBuilder sb, String key, long value) {
        if (value > 0) {
            sb.append(",");
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
    }

    /**
     * Walks s as name/value pairs, writing names raw and values through LogText. With an odd
     * length the last name ends in '=' with no value: the array a, "x,y", b gives ,a='x,y',b=.
     */
    private void append(StringBuilder sb, String[] s) {
        if (s == null) {
            return;
        }

        for (int i = 0; i < s.length; i++) {
            sb.append(",");
            sb.append(s[i]);
            sb.append("=");

            i++;

            if (i >= s.length) {
                break;
            }

            appendAnyString(sb, s[i]);
        }
    }

    /**
     * Holds the counters for one string; transformAndAppend creates a new instance per call
     * because analyze adds to these fields.
     */
    final static class LogText {
        private boolean forceEnclosing = false;
        private int aposCnt = 0;
        private int quotCnt = 0;
        private int doublingCharCnt = 0;
        private char quotmark = 0;

        private LogText() {
        }

        /**
         * Добавляет строку s в sb, при необходимости заключая её в кавычки и удваивая внутри неё
         * выбранную кавычку.
         *
         * @param s добавляемая строка
         * @param sb буфер, в который добавляется результат
         */
        static void transformAndAppend(String s, StringBuilder sb) {
            LogText lt = new LogText();
            char qmark = lt.analyze(s);
            if (qmark != 0) {
                sb.append(qmark);
                if (lt.needToEscape()) {
                    String qm = String.valueOf(qmark);
                    sb.append(s.replace(qm, qm + qm));
                } else {
                    sb.append(s);
                }
                sb.append(qmark);
            } else {
                sb.append(s);
            }
        }

        /**
         * Returns the quote to enclose s with, or 0 when s needs none. A comma, newline, '=' or
         * any quote mark forces enclosing. The mark chosen is the one that occurs less in s, with
         * ties going to the apostrophe, and only that mark is later doubled. So don't becomes
         * "don't" unchanged, and a'b"c' (two apostrophes, one double quote) becomes "a'b""c'".
         */
        char analyze(String s) {
            for (int i = 0, size = s.length(); i < size; i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case ',':
                    case '\n':
                    case '=':
                        forceEnclosing = true;
                        break;
                    case '"':
                        ++quotCnt;
                        break;
                    case '\'':
                        ++aposCnt;
                        break;
                    default:
                        break;
                }
            }

            if (forceEnclosing || aposCnt != 0 || quotCnt != 0) {
                if (aposCnt > quotCnt) {
                    quotmark = '"';
                    doublingCharCnt = quotCnt;
                } else {
                    quotmark = '\'';
                    doublingCharCnt = aposCnt;
                }
            }
            return quotmark;
        }

        private boolean needToEscape() {
            return doublingCharCnt != 0;
        }
    }
}
