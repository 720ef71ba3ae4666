/*
 * Renders each log record as one JSON object followed by a line separator, using JsonLogGenerator
 * to build the text. The constructor settles the date, level and logger-prefix settings, each
 * falling back to its own default when the spec or its getter gives null. format then writes the
 * fields in a fixed order and adds optional ones only when they are present.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.DateFormat;
import com.e1c.chassis.app.logging.LogLevel;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;

import java.util.Map;
import java.util.logging.LogRecord;

/**
 * Json-формат логов ElasticStack, совместимый с 5G Logger.
 */
public final class G5LogJsonFormatter extends AbstractG5Formatter {
    private static final DateFormat DEFAULT_G5_DATE_FORMAT = DateFormat.DATETIME;
    private static final LogLevel DEFAULT_G5_LOG_LEVEL_FORMAT = LogLevel.INITIAL_WITH_EXCLAMATION_MARK;
    private static final String DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX = "com.e1c.g5rt.";

    private final DateFormat dateFormat;
    private final LogLevel logLevel;
    private final String skipLoggerNamePrefix;

    /**
     * Конструктор.
     *
     * @param recordFormatSpec параметры форматирования средств логгирования или {@code null},
     *                         в случае если ипользуется 5G логгер
     */
    public G5LogJsonFormatter(@Nullable RecordFormatSpec recordFormatSpec) {
        if (recordFormatSpec == null) {
            dateFormat = DEFAULT_G5_DATE_FORMAT;
            logLevel = DEFAULT_G5_LOG_LEVEL_FORMAT;
            skipLoggerNamePrefix = DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX;
        } else {
            dateFormat = recordFormatSpec.getDateFormat() != null ? recordFormatSpec.getDateFormat() : DEFAULT_G5_DATE_FORMAT;
            logLevel = recordFormatSpec.getLogLevel() != null ? recordFormatSpec.getLogLevel() : DEFAULT_G5_LOG_LEVEL_FORMAT;
            skipLoggerNamePrefix = recordFormatSpec.getSkipLoggerNamePrefix() != null ? recordFormatSpec.getSkipLoggerNamePrefix() : DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX;
        }
    }

    @Override
    public String format(LogRecord r) {
        return JsonLogGenerator.generate(g -> {
            g.writeStringField("date", formatDate(r.getInstant(), dateFormat));
            g.writeStringField("level", mapJulLogLevel(r.getLevel(), logLevel));
            g.writeNumberField("pid", JVM_PID);
            int threadId = r.getThreadID();
            // A thread id of zero or less leaves out both threadId and thread, and a name is
            // written only when it resolves to non-null.
            if (threadId > 0) {
                g.writeNumberField("threadId", threadId);
                String threadName = getThreadName(r);
                if (threadName != null) {
                    g.writeStringField("thread", threadName);
                }
            }
            // logger is left out when the mapped name is null, while message is always written, as
            // empty text for a null message.
            g.writeStringFieldIfNonnull("logger", mapLoggerName(r.getLoggerName(), skipLoggerNamePrefix));
            String formattedMessage = r.getMessage() == null ? "" : formatMessage(r);
            g.writeStringField("message", formattedMessage);
            if (r.getThrown() != null) {
                StringBuilder sb = new StringBuilder(1024);
                // The whole stack trace goes into one string field, so its line breaks are escaped
                // inside the JSON value and do not split the output line.
                safePrintStackTrace(r.getThrown(), sb);
                g.writeStringField("exception", sb.toString());
            }
            if (r instanceof ChassisRecord) {
                ChassisRecord chassisRecord = (ChassisRecord) r;
                // Each MDC entry becomes a top-level string field after the fixed ones, with its
                // key as the field name.
                for (Map.Entry<String, String> kv : chassisRecord.getMdcPropertyMap().entrySet()) {
                    g.writeStringField(kv.getKey(), kv.getValue());
                }
            }
        });
    }
}
