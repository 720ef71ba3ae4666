package com.e1c.chassis.app.logging.internal.watch;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.gears.concurrent.DefaultThreadFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches file changes and invokes provided {@link Runnable}s when changes occur in the file.
 * See {@code java.nio.file} package documentation for file changes nuances.
 */
class FileUpdateWatcher {

	private static final Logger LOGGER = LoggerFactory.getLogger( FileUpdateWatcher.class );

	private final Path parentDir;
	private final Path file;
	private final List<Runnable> onChangeHandlers;
	private final long quietPeriodSeconds;

	private final Map<WatchKey, Path> keys = new HashMap<>();
	private final Set<Path> acceptableDirs = new HashSet<>();

	private Thread watcherThread;
	private ScheduledExecutorService executor;
	private WatchService watcher;

	/**
	 * Creates a watcher.
	 * @param parentDir parent directory (file must be somewhere under parent directory)
	 * @param file file to watch
	 * @param quietPeriodSeconds time in seconds after all file change events that there was no
	 *  changes of the file longer than for this time. Usually involved text editors generate a
	 *  great number of change events in a row when file is saved. We don't want to invoke
	 *  handlers on every file change. Instead we invoke them only after we haven't seen file
	 *  changes for some time.
	 */
	FileUpdateWatcher(Path parentDir, Path file, long quietPeriodSeconds) {
		// Both paths are normalized and made absolute so that the startsWith checks compare like
		// with like, for example conf/../conf/logging.yml against an absolute parent directory.
		this.parentDir = parentDir.normalize().toAbsolutePath();
		this.file = file.normalize().toAbsolutePath();
		this.quietPeriodSeconds = quietPeriodSeconds;
		// The list is synchronized because handlers may be added from other threads while the
		// callback thread iterates them with forEach.
		this.onChangeHandlers = Collections.synchronizedList(new ArrayList<>());
	}

	/**
	 * Registers handler which will be invoked when file changes.
	 * This method can be both called before {@link #start()} or after.
	 * @param handler a handler
	 */
	public void registerHandler(@Nonnull Runnable handler) {
		onChangeHandlers.add(handler);
	}

	/**
	 * Starts watching file updates.
	 */
	public void start() {
		// initAcceptableDirs climbs parents until it reaches parentDir, so a file outside it would
		// climb past the filesystem root.
		if (!file.startsWith(parentDir)) {
			throw new IllegalStateException("File " + file + " must be recursively contained in " +
					"parentDir " + this.parentDir + ".");
		}

		LOGGER.debug("Starting directory update watcher on {}.", parentDir);

		try {
			watcher = FileSystems.getDefault().newWatchService();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}

		executor = createExecutor();

		// Daemon thread, so a running watcher does not keep the JVM alive.
		watcherThread = DefaultThreadFactory
				.named(() -> "chassis-file-update-watcher [" + file.getFileName() + "]").daemon()
				.logUncaughtExceptions(FileUpdateWatcher.class).build()
				.newThread(new FileUpdateWatcherRunnable());

		watcherThread.start();
	}

	/**
	 * Stops watching file updates.
	 */
	public void stop() {
		// Calling stop before start does nothing.
		if (watcher == null || watcherThread == null) {
			// nothing to stop
			return;
		}

		// The interrupt wakes take() and clears the loop condition. Join then waits until no
		// further callbacks can be scheduled, and callbacks still pending are dropped.
		watcherThread.interrupt();
		try {
			watcherThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		executor.shutdownNow();

		try {
			watcher.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	Thread getThread() {
		return watcherThread;
	}

	private ScheduledExecutorService createExecutor() {
		DefaultThreadFactory threadFactory = DefaultThreadFactory
				.named(() -> "chassis-file-update-callback-invoker [" +
						file.getFileName() + "]")
				.daemon().logUncaughtExceptions(FileUpdateWatcher.class).build();
		return Executors.newSingleThreadScheduledExecutor(threadFactory);
	}

	private void registerAllDirs() {
		for (Path dir : acceptableDirs) {
			// Directories that do not exist yet are skipped. They are registered later, when their
			// parent reports their creation.
			if (!Files.isDirectory(dir)) continue;
			registerDir(dir);
		}
	}

	private void registerDir(Path dir) {
		LOGGER.trace("Registering directory {} with watch service", dir);
		try {
			WatchKey key = dir.register(
					watcher,
					StandardWatchEventKinds.ENTRY_MODIFY,
					StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.OVERFLOW);
			keys.put(key, dir);
		} catch (IOException e) {
			LOGGER.warn("Cannot register dir " + dir + " with watch service.", e);
		}
	}

	/**
	 * Example: file /app/conf/logging.yml with parentDir /app gives {/app/conf, /app}.
	 */
	private void initAcceptableDirs() {
		Path cur = file;
		// construct max tree of directories which might contain changed file
		// if some new directory will be created registers it in watcher
		do {
			cur = cur.getParent();
			acceptableDirs.add(cur);
		} while (!parentDir.equals(cur));
	}

	private final class FileUpdateWatcherRunnable implements Runnable {

		@Override
		public void run() {
			// The keys map and acceptableDirs are touched only from this thread.
			initAcceptableDirs();
			registerAllDirs();

			ScheduledFuture<?> future = null;

			while (!Thread.currentThread().isInterrupted()) {

				WatchKey key;
				try {
					key = watcher.take();
				} catch (InterruptedException ex) {
					// The interrupt flag is restored so that the loop condition ends the loop.
					Thread.currentThread().interrupt();
					continue;
				}

				for (WatchEvent<?> event : key.pollEvents()) {
					// For OVERFLOW the context is not a path, so only the kind is read in that
					// branch.
					WatchEvent<Path> ev = (WatchEvent<Path>) event;
					WatchEvent.Kind<Path> kind = ev.kind();

					Path updatedFileOrDir;

					// OVERFLOW means that events were missed, so any change
					// could be made to the file
					if (!StandardWatchEventKinds.OVERFLOW.equals(kind)) {

						Path dir = keys.get(key);
						if (dir == null) {
							throw new IllegalStateException(
									"WatchKey " + key + " not recognized.");
						}
						updatedFileOrDir = dir.resolve(ev.context());

						// NOFOLLOW_LINKS keeps a symbolic link to a directory from being
						// registered.
						if ((kind == StandardWatchEventKinds.ENTRY_CREATE)
								&& Files.isDirectory(updatedFileOrDir, LinkOption.NOFOLLOW_LINKS)
								&& acceptableDirs.contains(updatedFileOrDir)) {
							// handle new directory creation
							LOGGER.trace("Created new acceptable directory {}", updatedFileOrDir);
							registerDir(updatedFileOrDir);
						}

					} else {
						updatedFileOrDir = file;
					}

					// file changes cancels any previous planned update
					if (file.startsWith(updatedFileOrDir)) {
						if (future != null) {
							// Each event restarts the quiet period. With a 1 s period, events at
							// 0, 0.5 and 0.8 s run the handlers once, at about 1.8 s.
							// cancel(false) lets a batch that has already started finish.
							future.cancel(false);
						}
						future = executor.schedule(
								() -> onChangeHandlers.forEach(Runnable::run),
								quietPeriodSeconds,
								TimeUnit.SECONDS);
					}
				}

				// The key must be reset to deliver further events. False means its directory is no
				// longer watchable, for example because it was deleted.
				boolean valid = key.reset();
				if (!valid) {
					keys.remove(key);
					// all directories are inaccessible
					if (keys.isEmpty()) {
						// With no registered directories left, nothing can wake take() usefully,
						// so the loop is ended.
						Thread.currentThread().interrupt();
					}
					LOGGER.trace("Removed invalid key {}", key);
				}
			} // while loop
		}
	}
}
