/*
 * Writes log records to files, one per distinct value of a configured MDC split property plus a
 * default file under an empty key. Each file is an inner ControlledFile that owns a metered stream
 * and its output. A ControlledFile writes the head lazily before its first record. It rotates
 * through a RingFileFactory when the record's day or hour changes, or after the bytes written
 * exceed a size limit. Files are created on demand by publish, and close writes the tail of each
 * one once.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.LogException;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.time.Clock;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoField;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

class FileHandlerDelegate implements IHandlerDelegate {

	/**
	 * Key of the file for records without a split value; open creates this file eagerly.
	 */
	private static final String DEFAULT_KEY = "";

	private final FileNameSpec fileNameSpec;

	private final RotationSpec rotationConfig;

	private final Clock clock;

	/**
	 * Null means no time-based rotation, either because rotation is disabled or because the period
	 * is neither DAILY nor HOURLY.
	 */
	@Nullable
	private final ChronoField rotationField;

	/**
	 * publish is not synchronized on the delegate, so this map must tolerate concurrent access;
	 * computeIfAbsent creates at most one ControlledFile per key.
	 */
	private final Map<String, ControlledFile> controlledFiles = new ConcurrentHashMap<>();

	/**
	 * Size limit in bytes, where zero disables size-based rotation; only updateConfig changes it
	 * after construction.
	 */
	private long limit;

	private boolean closed;

	FileHandlerDelegate(FileNameSpec fileNameSpec, RotationSpec rotationConfig) {
		this(fileNameSpec, rotationConfig, Clock.systemDefaultZone());
	}

	FileHandlerDelegate(FileNameSpec fileNameSpec, RotationSpec rotationConfig, Clock clock) {
		this.fileNameSpec = fileNameSpec;
		this.rotationConfig = rotationConfig;
		this.clock = clock;

		if (rotationConfig.isEnabled()) {
			limit = rotationConfig.getFileSize() == null
					? 0
					: rotationConfig.getFileSize().toBytes().longValue();

			// Rotation compares the value of this field between records, so DAILY rotates when the
			// day-of-year value changes and HOURLY when the hour-of-day value changes.
			if (rotationConfig.getPeriod() == RotationPeriod.DAILY) {
				rotationField = ChronoField.DAY_OF_YEAR;
			} else if (rotationConfig.getPeriod() == RotationPeriod.HOURLY) {
				rotationField = ChronoField.HOUR_OF_DAY;
			} else {
				rotationField = null;
			}
		} else {
			limit = 0;
			rotationField = null;
		}
	}

	@Override
	public synchronized void close(Handler handler) {
		if (!closed) {
			for (ControlledFile file : controlledFiles.values()) {
				file.close(handler);
			}

			closed = true;
		}
	}

	@Override
	public synchronized void flush(Handler handler) {
		if (!closed) {
			for (ControlledFile file : controlledFiles.values()) {
				file.flush(handler);
			}
		}
	}

	@Override
	public synchronized void open() throws LogException {
		controlledFiles.computeIfAbsent(DEFAULT_KEY, key -> new ControlledFile(null));
	}

	@Override
	@SuppressWarnings("annotationcheck:Nullable")
	public void publish(Handler handler, LogRecord record) {
		if (!handler.isLoggable(record)) {
			return;
		}

		String splitPropValue = null;
		// Splitting applies only when a split property is configured and the record is a
		// ChassisRecord; a missing property value sends the record to the default file.
		if (fileNameSpec.getSplitOnProperty() != null && record instanceof ChassisRecord) {
			Map<String, String> mdcPropertyMap = ((ChassisRecord) record).getMdcPropertyMap();
			splitPropValue = mdcPropertyMap.get(fileNameSpec.getSplitOnProperty());
		}

		String fileKey = splitPropValue == null ? DEFAULT_KEY : splitPropValue;
		String finalSplitPropValue = splitPropValue;
		// The ControlledFile constructor opens the file, so a new split value creates its file on
		// its first record.
		ControlledFile file = controlledFiles.computeIfAbsent(fileKey, key -> new ControlledFile(finalSplitPropValue));
		file.publish(handler, record);
	}

	@Override
	public synchronized void updateConfig(AbstractHandlerSpec spec) {
		// Only the size limit is updated; the rotation period, file naming and existing files keep
		// the settings given at construction.
		RotationSpec newRotationConfig = ((FileHandlerSpec) spec).getRotation();
		if (newRotationConfig.isEnabled()) {
			limit = newRotationConfig.getFileSize() == null
					? 0
					: newRotationConfig.getFileSize().toBytes().longValue();
		} else {
			limit = 0;
		}
	}

	private static MeteredOutputStream newMeteredOutputStream(Path file) throws LogException {
		OutputStream os;
		try {
			// FileOutputStream(File) starts writing at the beginning of the file, replacing any
			// existing contents at that path.
			os = AccessController.doPrivileged((PrivilegedExceptionAction<OutputStream>) () -> new FileOutputStream(file.toFile()));
		} catch (PrivilegedActionException e) {
			throw new LogException(IMessagesList.Messages.fileHandlerDelegate_Failed_to_open(), e.getCause());
		}

		return new MeteredOutputStream(os);
	}

	private final class ControlledFile {

		private final RingFileFactory factory;

		private MeteredOutputStream stream;

		private IHandlerOutput output;

		private boolean headIsWritten;

		private boolean closed;

		/**
		 * Holds the rotationField value (day of year or hour) of the most recent record and
		 * changes only when a rotation happens.
		 */
		private int lastRecordTime;

		private OffsetDateTime lastRecordTimestamp;

		private ControlledFile(@Nullable String splitPropValue) {
			OffsetDateTime timestamp = OffsetDateTime.now(clock);
			if (rotationField != null) {
				lastRecordTimestamp = timestamp;
				lastRecordTime = timestamp.get(rotationField);
			}

			factory = new RingFileFactory(fileNameSpec, rotationConfig, splitPropValue);
			// The factory picks the first file path from the current time before anything is
			// written.
			Path file = factory.rotateOnInitialization(timestamp);
			openFile(file);
		}

		synchronized void publish(Handler handler, LogRecord record) {
			// Time rotation runs first so the record lands in the new file; the size check runs
			// after the write, so a file can exceed the limit by one record.
			rotateOnTimeChanged(handler, record.getInstant());

			writeHead(handler);
			output.writeLogRecord(handler, record);
			rotateOnFileSizeExceed(handler);
		}

		private void writeHead(Handler handler) {
			if (!headIsWritten) {
				output.writeHead(handler);
				headIsWritten = true;
			}
		}

		private void writeTailAndClose(Handler handler) {
			output.writeTail(handler);
			output.close(handler);
		}

		synchronized void close(Handler handler) {
			if (!closed) {
				// The head is written even if no record arrived, so every closed file has both
				// head and tail.
				writeHead(handler);
				writeTailAndClose(handler);

				closed = true;
			}
		}

		synchronized void flush(Handler handler) {
			output.flush(handler);
		}

		private void rotateOnFileSizeExceed(Handler handler) {
			if (limit < 1) {
				return;
			}

			// The comparison is strict: with a limit of 1000, a file at exactly 1000 bytes stays,
			// and one at 1001 bytes rotates after that record.
			if (stream.getBytesWritten() > limit) {
				rotate(handler, factory::rotateOnFileSizeExceed);
			}
		}

		private void rotate(Handler handler, Supplier<Path> rotateAction) {
			// The current file is finished before the next path is requested; a failure to open
			// the new file goes to the handler's ErrorManager instead of being thrown.
			writeTailAndClose(handler);

			try {
				Path nextLogFile = rotateAction.get();
				openFile(nextLogFile);
			} catch (LogException e) {
				ErrorManager manager = handler.getErrorManager();
				manager.error(IMessagesList.Messages.fileHandlerDelegate_Failed_to_open(), e, ErrorManager.OPEN_FAILURE);
			}
		}

		private void openFile(Path nextLogFile) throws LogException {
			stream = newMeteredOutputStream(nextLogFile);
			output = new HandlerOutput(stream);
			// Resetting the flag makes the next publish write a head into the new file.
			headIsWritten = false;
		}

		private void rotateOnTimeChanged(Handler handler, Instant nextRecordInstant) {
			if (rotationField == null) {
				return;
			}

			OffsetDateTime nextRecordTimestamp = OffsetDateTime.ofInstant(nextRecordInstant, clock.getZone());
			int nextRecordTime = nextRecordTimestamp.get(rotationField);

			// Rotation needs a timestamp later than the previous record and a different field
			// value. Example with HOURLY: last 10:59 and next 11:00 gives 10 versus 11, so it
			// rotates, while a late 10:58 record arriving after that does not.
			if (nextRecordTimestamp.compareTo(lastRecordTimestamp) > 0 && nextRecordTime != lastRecordTime) {
				lastRecordTime = nextRecordTime;

				// Writes the head first so a file rotated before any record still gets a head
				// before its tail.
				writeHead(handler);
				rotate(handler, () -> factory.rotateOnTimeChanged(nextRecordTimestamp));
			}

			// Updated for every record, including out-of-order ones, so the next time comparison
			// is made against the latest record seen.
			lastRecordTimestamp = nextRecordTimestamp;
		}
	}
}
