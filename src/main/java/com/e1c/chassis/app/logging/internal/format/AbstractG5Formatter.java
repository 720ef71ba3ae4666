/*
 * Holds static helpers shared by the G5 formatters. They render an Instant as a full date-time or
 * a time only in the system default zone, strip an optional prefix from logger names, and turn JUL
 * levels into names in one of three styles picked by LogLevel. Level matching goes through
 * Level.equals, which compares numeric level values, so a custom level with SEVERE's value 1000
 * still reads as an error.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.DateFormat;
import com.e1c.chassis.app.logging.LogLevel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

abstract class AbstractG5Formatter
	extends AbstractLogFormatter
{

	/**
	 * DateTimeFormatter is immutable and thread-safe, so one instance serves all threads; the zone
	 * is fixed to the system default when the class loads.
	 */
	private static final DateTimeFormatter G5_DATETIME_FORMATTER =
		DateTimeFormatter.ofPattern(AbstractLogFormatter.DATE_FORMAT).withZone(ZoneId.systemDefault());
	private static final DateTimeFormatter G5_TIME_FORMATTER =
		DateTimeFormatter.ofPattern(AbstractLogFormatter.TIME_FORMAT).withZone(ZoneId.systemDefault());

	@Nonnull
	static String formatDate(Instant instant, DateFormat dateFormat)
	{
		switch (dateFormat)
		{
			case DATETIME:
				return G5_DATETIME_FORMATTER.format(instant);
			case TIME:
				return G5_TIME_FORMATTER.format(instant);
			// Reached only for DateFormat constants that have no branch above.
			default:
				throw new IllegalArgumentException("Unsupported DateFormat:" + dateFormat.name()); //$NON-NLS-1$
		}
	}

	@Nullable
	static String mapLoggerName(@Nullable String loggerName, String skipLoggerNamePrefix)
	{
		if (loggerName == null)
		{
			return null;
		}

		// A null or empty prefix leaves the name unchanged.
		if (skipLoggerNamePrefix != null
			&& !skipLoggerNamePrefix.isEmpty())
		{
			// With the prefix "com.e1c.", "com.e1c.chassis.Foo" becomes "chassis.Foo", "org.Foo"
			// stays as is, and a name equal to the prefix becomes "".
			return loggerName.startsWith(skipLoggerNamePrefix)
					? loggerName.substring(skipLoggerNamePrefix.length())
					: loggerName;
		}
		else
		{
			return loggerName;
		}
	}

	@Nonnull
	static String mapJulLogLevel(Level julLevel, LogLevel logLevel)
	{
		// Each style keeps the same grouping of levels and differs only in the text it returns.
		switch (logLevel)
		{
			case FULL:
				return mapJulLogLevelFull(julLevel);
			case INITIAL:
				return mapJulLogLevelInitial(julLevel);
			case INITIAL_WITH_EXCLAMATION_MARK:
				return mapJulLogLevelInitialWithExclamation(julLevel);
			default:
				throw new IllegalArgumentException("Unsupported LogLevel:" + logLevel.name()); //$NON-NLS-1$
		}
	}

	@Nonnull
	private static String mapJulLogLevelFull(Level julLevel)
	{
		// CONFIG and FINE both become DEBUG, and FINER and FINEST both become TRACE. ALL, OFF,
		// null and any other value, such as 850, fall through to UNKNOWN.
		if (Level.SEVERE.equals(julLevel))
		{
			return "ERROR"; //$NON-NLS-1$
		}
		else if (Level.WARNING.equals(julLevel))
		{
			return "WARN"; //$NON-NLS-1$
		}
		else if (Level.INFO.equals(julLevel))
		{
			return "INFO"; //$NON-NLS-1$
		}
		else if (Level.CONFIG.equals(julLevel)
			|| Level.FINE.equals(julLevel))
		{
			return "DEBUG"; //$NON-NLS-1$
		}
		else if (Level.FINER.equals(julLevel)
			|| Level.FINEST.equals(julLevel))
		{
			return "TRACE"; //$NON-NLS-1$
		}
		else
		{
			return "UNKNOWN"; //$NON-NLS-1$
		}
	}

	@Nonnull
	private static String mapJulLogLevelInitial(Level julLevel)
	{
		// Same grouping as the full style, as single letters, with "U" for levels that are not
		// matched.
		if (Level.SEVERE.equals(julLevel))
		{
			return "E"; //$NON-NLS-1$
		}
		else if (Level.WARNING.equals(julLevel))
		{
			return "W"; //$NON-NLS-1$
		}
		else if (Level.INFO.equals(julLevel))
		{
			return "I"; //$NON-NLS-1$
		}
		else if (Level.CONFIG.equals(julLevel)
			|| Level.FINE.equals(julLevel))
		{
			return "D"; //$NON-NLS-1$
		}
		else if (Level.FINER.equals(julLevel)
			|| Level.FINEST.equals(julLevel))
		{
			return "T"; //$NON-NLS-1$
		}
		else
		{
			return "U"; //$NON-NLS-1$
		}
	}

	@Nonnull
	private static String mapJulLogLevelInitialWithExclamation(Level julLevel)
	{
		// Same grouping again, with an exclamation mark after each letter.
		if (Level.SEVERE.equals(julLevel))
		{
			return "E!"; //$NON-NLS-1$
		}
		else if (Level.WARNING.equals(julLevel))
		{
			return "W!"; //$NON-NLS-1$
		}
		else if (Level.INFO.equals(julLevel))
		{
			return "I!"; //$NON-NLS-1$
		}
		else if (Level.CONFIG.equals(julLevel)
			|| Level.FINE.equals(julLevel))
		{
			return "D!"; //$NON-NLS-1$
		}
		else if (Level.FINER.equals(julLevel)
			|| Level.FINEST.equals(julLevel))
		{
			return "T!"; //$NON-NLS-1$
		}
		else
		{
			return "U!"; //$NON-NLS-1$
		}
	}

}
