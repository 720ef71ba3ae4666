/*
 * Runs publish, flush and close of a wrapped IHandlerDelegate on one daemon worker thread that
 * takes Runnables from a FIFO queue in order. The queue, state and capacity are guarded by this
 * object's monitor, and wait/notifyAll works in both directions. Callers block while the queue is
 * full or a flush is pending, and the worker blocks while the queue is empty. open must come
 * first, because it starts the worker and sets state to OPEN. flush and close each queue one task
 * and block until the worker moves state back to OPEN or on to CLOSED.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.LogException;
import com.e1c.chassis.app.logging.internal.format.TechLogFormatter;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class AsyncHandlerDelegateDecorator implements IHandlerDelegate, Runnable {

	private final IHandlerDelegate decorated;

	/**
	 * Used only to format a dropped warning for the error report when the handler has no formatter
	 * of its own.
	 */
	private final Formatter formatter = new TechLogFormatter();

	private final Queue<Runnable> queue = new LinkedList<>();

	/**
	 * Not final because updateConfig can replace it; a new value only affects later capacity
	 * checks in publish.
	 */
	private int queueCapacity;

	private String name;

	/**
	 * Stays null until open, so before open publish drops records and flush and close do nothing.
	 */
	private State state;

	private Thread workerThread;

	AsyncHandlerDelegateDecorator(IHandlerDelegate decorated, int queueCapacity, String name) {
		this.decorated = decorated;
		this.queueCapacity = queueCapacity;
		this.name = name;
	}

	@Override
	public synchronized void close(Handler handler) {
		try {
			// Waits for a pending flush task to set state back to OPEN, so the close task is
			// queued after it and FLUSHING is never overwritten.
			while (state == State.FLUSHING) {
				wait();
			}

			// Only the caller that finds OPEN queues the close task; a concurrent close that sees
			// CLOSING or CLOSED returns at once without waiting.
			if (state == State.OPEN) {
				state = State.CLOSING;
				queue.offer(() -> doClose(handler));
				notifyAll();

				while (state != State.CLOSED) {
					wait();
				}
			}
		} catch (InterruptedException e) {
			ErrorManager errorManager = handler.getErrorManager();
			errorManager.error(IMessagesList.Messages.asyncHandlerDelegateDecorator_Failed_to_close_Thread_is_interrupted(), null, ErrorManager.CLOSE_FAILURE);

			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void flush(Handler handler) {
		if (state == State.OPEN || state == State.FLUSHING) {
			// A flush arriving while another is pending queues no second task; it waits for the
			// same task to restore OPEN.
			if (state == State.OPEN) {
				state = State.FLUSHING;
				queue.offer(() -> doFlush(handler));
				notifyAll();
			}

			try {
				while (state != State.OPEN) {
					wait();
				}
			} catch (InterruptedException e) {
				ErrorManager errorManager = handler.getErrorManager();
				errorManager.error(IMessagesList.Messages.asyncHandlerDelegateDecorator_Failed_to_flush_Thread_is_interrupted(), null, ErrorManager.FLUSH_FAILURE);

				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void open() throws LogException {
		// The wrapped delegate is opened first, so if it throws LogException no worker thread is
		// started and state stays null.
		decorated.open();
		workerThread = newThread();
		workerThread.start();
		state = State.OPEN;
	}

	@Override
	public void publish(Handler handler, LogRecord record) {
		if (handler.isLoggable(record)) {
			try {
				synchronized (this) {
					// Blocks while the queue is at capacity or a flush is pending, so records
					// published after a flush request are queued after the flush task. Example:
					// with capacity 2 and two tasks queued, the caller waits until the worker
					// polls one. Records arriving in CLOSING or CLOSED are dropped.
					while (state == State.OPEN && queue.size() >= queueCapacity
							|| state == State.FLUSHING) {
						wait();
					}

					if (state == State.OPEN) {
						queue.offer(() -> doPublish(handler, record));
						notifyAll();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt means the record was not queued. Only WARNING or higher is reported
				// to the ErrorManager, and the interrupt flag is restored in finally.
				try {
					if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
						Formatter f = handler.getFormatter() != null
								? handler.getFormatter()
								: formatter;

						String logMessage = f.format(record);
						String prefix = IMessagesList.Messages.asyncHandlerDelegateDecorator_Failed_to_publish_Thread_is_interrupted();
						handler.getErrorManager().error(prefix + ": " + logMessage, null, ErrorManager.WRITE_FAILURE);
					}
				} finally {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public synchronized void updateConfig(AbstractHandlerSpec spec) {
		this.name = spec.getName();
		this.queueCapacity = ((FileHandlerSpec) spec).getQueueCapacity();
		// Needs open to have run first, since workerThread is assigned there.
		this.workerThread.setName("chassis-async-handler-" + name);

		decorated.updateConfig(spec);
	}

	@Override
	public void run() {
		// The loop ends once the worker is interrupted, which doClose does to itself after setting
		// CLOSED.
		while (!Thread.currentThread().isInterrupted()) {
			Runnable runnable;
			synchronized (this) {
				try {
					while (queue.isEmpty()) {
						wait();
					}

					runnable = queue.poll();
					// Wakes publishers waiting for free capacity as well as flush and close
					// callers.
					notifyAll();
				} catch (InterruptedException e) {
					runnable = null;

					Thread.currentThread().interrupt();
				}
			}

			if (runnable != null) {
				// The task runs outside the monitor, so producers can keep queueing while the
				// wrapped delegate writes.
				runnable.run();
			}
		}
	}

	private void doClose(Handler handler) {
		decorated.close(handler);
		synchronized (this) {
			state = State.CLOSED;
			notifyAll();
		}

		// Interrupting the worker stops run, so tasks still in the queue after the close task are
		// never executed.
		Thread.currentThread().interrupt();
	}

	private void doFlush(Handler handler) {
		decorated.flush(handler);
		synchronized (this) {
			state = State.OPEN;
			notifyAll();
		}
	}

	private void doPublish(Handler handler, LogRecord record) {
		decorated.publish(handler, record);
	}

	private Thread newThread() {
		return AccessController.doPrivileged((PrivilegedAction<Thread>) () -> {
			Thread thread = new Thread(this, "chassis-async-handler-" + name);
			thread.setDaemon(true);
			thread.setPriority(Thread.MAX_PRIORITY);

			return thread;
		});
	}

	private enum State {
		OPEN,
		FLUSHING,
		CLOSING,
		CLOSED
	}
}
