package com.e1c.chassis.app.logging.internal.format;

import com.e1c.chassis.app.logging.extension.api.TechLogRecord;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.LogRecord;

/**
 * Tech log formatters share these constants. The zero-ticks pattern appends a literal "-0" after
 * the milliseconds.
 */
abstract class AbstractTechLogFormatter
	extends AbstractLogFormatter
{
	static final int JAVA_DEPTH = 0;

	/**
	 * Предопределенное системное имя события ТЖ
	 */
	static final String JAVA_EVENT_NAME = "JAVA";//$NON-NLS-1$

	/**
	 * Предопределенная системная длительность события ТЖ
	 */
	static final int JAVA_DURATION = 0;



	/**
	 * Дата в ТЖ всегда выводится по системной таймзоне.
	 */
	protected static final DateTimeFormatter DATE_FORMATTER_NO_TICKS =
		DateTimeFormatter.ofPattern(DATE_FORMAT).withZone(ZoneId.systemDefault());

	/**
	 * Дата в ТЖ всегда выводится по системной таймзоне.
	 */
	static final DateTimeFormatter DATE_FORMATTER_ZERO_TICKS =
		DateTimeFormatter.ofPattern("yyyy/MM/dd-HH:mm:ss.SSS-0").withZone(ZoneId.systemDefault()); //$NON-NLS-1$

	/**
	 * Only TechLogRecord instances count as native; every other LogRecord does not.
	 */
	boolean isRecordFromNative(LogRecord r)
	{
		return r instanceof TechLogRecord;
	}

}
