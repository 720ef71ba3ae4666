/*
 * Turns a java.util.logging LogRecord into one JSON object built through JsonLogGenerator, writing
 * fields in a fixed order. A record that isRecordFromNative accepts is read as a TechLogRecord and
 * supplies its own duration, event name, depth, process, native thread id, source location and
 * parameter maps. Any other record gets the JAVA_* constants plus its logger name, formatted
 * message and stack trace. Several fields are skipped when their value is null or not positive.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.chassis.app.logging.extension.api.TechLogRecord;

import java.time.Instant;
import java.util.logging.LogRecord;

/**
 * Converts {@link LogRecord records} to json format.
 */
public final class TechLogJsonFormatter extends AbstractTechLogFormatter {

	@Override
	public String format(LogRecord record) {
		boolean fromNative = isRecordFromNative(record);
		// The cast happens only when fromNative is true, so other records are never cast;
		// nativeRecord stays null for them and is read only inside fromNative branches.
		TechLogRecord nativeRecord = fromNative ? (TechLogRecord) record : null;

		return JsonLogGenerator.generate(generator -> {
			generator.writeStringField("date", DATE_FORMATTER_NO_TICKS.format(Instant.ofEpochMilli(record.getMillis())));

			if (fromNative) {
				generator.writeNumberField("duration", nativeRecord.getDurationTicks());
				generator.writeStringField("name", nativeRecord.getEventName());
				generator.writeNumberField("depth", nativeRecord.getDepth());
			} else {
				generator.writeNumberField("duration", JAVA_DURATION);
				generator.writeStringField("name", JAVA_EVENT_NAME);
				generator.writeNumberField("depth", JAVA_DEPTH);
			}

			generator.writeStringField("level", mapJulLogLevel(record.getLevel()));

			if (fromNative) {
				generator.writeStringField("process", nativeRecord.getProcessName());
			}

			// The pid field is written only when JVM_PID is positive, so a zero or negative value
			// leaves it out.
			if (JVM_PID > 0) {
				generator.writeNumberField("pid", JVM_PID);
			}

			if (fromNative && nativeRecord.getNativeThreadId() > 0) {
				generator.writeNumberField("tid", nativeRecord.getNativeThreadId());
			}

			int threadId = record.getThreadID();
			if (threadId > 0) {
				generator.writeNumberField("threadId", threadId);

				// Native records carry their own thread name, while others look it up by id; if
				// the result is null the "thread" field is left out but "threadId" is still
				// written.
				String threadName = fromNative
						? nativeRecord.getThreadName()
						: getThreadNameById(threadId);
				if (threadName != null) {
					generator.writeStringField("thread", threadName);
				}
			}

			if (fromNative) {
				generator.writeStringFieldIfNonnull("component", nativeRecord.getComponentName());
				generator.writeStringFieldIfNonnull("class", nativeRecord.getSourceClassName());

				if (nativeRecord.getLine() > 0) {
					generator.writeNumberField("line", nativeRecord.getLine());
				}

				generator.writeStringFieldIfNonnull("file", nativeRecord.getSourceFileName());
				generator.writeStringFieldIfNonnull("func", nativeRecord.getSourceMethodName());
				generator.writeMap("selfParams", nativeRecord.getSelfParams());
				generator.writeMap("contextParams", nativeRecord.getContextParams());
			} else {
				generator.writeStringFieldIfNonnull("logger", record.getLoggerName());

				// A record with a null message gets an empty "message" field, and formatMessage is
				// not called for it.
				String formattedMessage = record.getMessage() == null ? "" : formatMessage(record);
				generator.writeStringField("message", formattedMessage);

				if (record.getThrown() != null) {
					StringBuilder sb = new StringBuilder(1024);
					// The stack trace is appended into the builder; 1024 is only the initial
					// capacity and the builder grows as needed.
					safePrintStackTrace(record.getThrown(), sb);

					generator.writeStringField("exception", sb.toString());
				}
			}
		});
	}
}
