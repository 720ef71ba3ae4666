package com.e1c.chassis.gears.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.function.Supplier;

/**
 * Stand-in for the gears module: a thread factory built step by step, for example
 * {@code DefaultThreadFactory.named(() -> "worker").daemon().logUncaughtExceptions(Foo.class).build()}.
 */
public final class DefaultThreadFactory implements ThreadFactory {
    private final Supplier<String> name;
    private final boolean daemon;
    private final Class<?> logSource;

    private DefaultThreadFactory(Supplier<String> name, boolean daemon, Class<?> logSource) {
        this.name = name;
        this.daemon = daemon;
        this.logSource = logSource;
    }

    public static Builder named(Supplier<String> name) {
        return new Builder(name);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name.get());
        thread.setDaemon(daemon);
        if (logSource != null) {
            System.Logger logger = System.getLogger(logSource.getName());
            thread.setUncaughtExceptionHandler((t, e) ->
                logger.log(System.Logger.Level.ERROR, "Uncaught exception in thread " + t.getName(), e));
        }
        return thread;
    }

    public static final class Builder {
        private final Supplier<String> name;
        private boolean daemon;
        private Class<?> logSource;

        private Builder(Supplier<String> name) {
            this.name = name;
        }

        public Builder daemon() {
            daemon = true;
            return this;
        }

        /**
         * Uncaught exceptions of the threads are logged under the given class's name.
         */
        public Builder logUncaughtExceptions(Class<?> source) {
            logSource = source;
            return this;
        }

        public DefaultThreadFactory build() {
            return new DefaultThreadFactory(name, daemon, logSource);
        }
    }
}
