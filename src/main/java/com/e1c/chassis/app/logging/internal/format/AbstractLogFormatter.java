/*
 * Base class for the JUL formatters in this package. It supplies the process id, the shared date
 * patterns, a full-name level mapping, a way to find a record's thread name, and a stack-trace
 * printer that survives exceptions thrown while printing. The static helpers keep no state, so
 * subclasses can call them from any thread.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

abstract class AbstractLogFormatter
	extends Formatter
{

	/**
	 * The pid is read once, when the class loads, inside a privileged action, and is then reused
	 * for every record.
	 */
	protected static final long JVM_PID =
		AccessController.doPrivileged((PrivilegedAction<Long>)() -> ProcessHandle.current().pid());

	protected static final String DATE_FORMAT = "yyyy/MM/dd-HH:mm:ss.SSS"; //$NON-NLS-1$
	protected static final String TIME_FORMAT = "HH:mm:ss.SSS"; //$NON-NLS-1$

	/**
	 * Gives the same names as the full style in AbstractG5Formatter; an unmatched or null level
	 * gives UNKNOWN.
	 */
	@Nonnull
	String mapJulLogLevel(Level julLevel)
	{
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

	@Nullable
	static String getThreadNameById(int threadId)
	{
		// getThreadInfo returns null when no live thread has that id, so the name comes back null
		// in that case.
		ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
		return AccessController.doPrivileged((PrivilegedAction<String>)() -> {
			ThreadInfo info = threadMxBean.getThreadInfo(threadId);
			return info == null ? null : info.getThreadName();
		});
	}

	@Nullable
	static String getThreadName(LogRecord record)
	{
		// A ChassisRecord carries its thread name directly, which avoids the MXBean lookup.
		if (record instanceof ChassisRecord)
		{
			return ((ChassisRecord)record).getThreadName();
		}

		int threadId = record.getThreadID();
		// Ids of zero or below are not looked up and give null.
		if (threadId > 0)
		{
			return getThreadNameById(threadId);
		}
		return null;
	}

	static void safePrintStackTrace(Throwable th, StringBuilder sb)
	{
		FastStringWriter sw = new FastStringWriter(sb);
		PrintWriter pw = new PrintWriter(sw);
		// The call starts at 1 with a limit of 5, so printStackTrace is tried at most 4 times:
		// each failure prints a note and retries on the newly thrown exception, and the fifth
		// level prints only the "Too many" line.
		tryPrintStackTrace(1, 5, th, pw);
		// Closing the PrintWriter flushes anything it has buffered.
		pw.close();
	}

	private static void tryPrintStackTrace(int number, int limit, Throwable th, PrintWriter pw)
	{
		if (number >= limit)
		{
			pw.println("Too many recursive unexpected exceptions."); //$NON-NLS-1$
			return;
		}
		try
		{
			// printStackTrace can itself throw, for example from an overridden getMessage or
			// toString, so any Throwable is caught here.
			th.printStackTrace(pw);
		}
		catch (Throwable next)
		{
			pw.println("Cannot print full stack trace because of unexpected exception:"); //$NON-NLS-1$
			tryPrintStackTrace(number + 1, limit, next, pw);
		}
	}

}
