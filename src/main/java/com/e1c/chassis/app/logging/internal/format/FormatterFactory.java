package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.RecordFormatSpec;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

/**
 * Factory of log record formatters.
 */
public final class FormatterFactory
{

	private static final Map<Format, Formatter> FORMATTER_MAP = new EnumMap<>(Format.class);

	/**
	 * @param format one of enumerated log formats
	 * @param recordFormatSpec extended options for G5 log formatters
	 * @return instance of JUL platform log formatter
	 */
	public static Formatter createFormatter(Format format, @Nullable RecordFormatSpec recordFormatSpec)
	{
		// Formatters that take no recordFormatSpec are cached per format. The G5 formats are never
		// cached: each call builds one from the recordFormatSpec it is given.
		Formatter formatter = FORMATTER_MAP.get(format);
		if (formatter != null)
		{
			return formatter;
		}

		// Only the G5 formats take recordFormatSpec, which may be null. A null format passes the
		// cache lookup and throws NullPointerException here.
		switch (format)
		{
			case SIMPLE:
				formatter = new SimpleFormatter();
				break;
			case XML:
				formatter = new XMLFormatter();
				break;
			case TECHLOG:
				formatter = new TechLogFormatter();
				break;
			case TECHLOG_JSON:
				formatter = new TechLogJsonFormatter();
				break;
			case G5LOG_JSON:
				return new G5LogJsonFormatter(recordFormatSpec);
			case G5LOG:
				return new G5LogFormatter(recordFormatSpec);
			default:
				throw new IllegalArgumentException("" + format);
		}
		FORMATTER_MAP.put(format, formatter); //NOSONAR
		return formatter;
	}

	private FormatterFactory()
	{

	}

}
