/*
 * Gathers the logger and handler specs of one logging configuration, each indexed by name. A
 * mutable Builder collects specs in two hash maps, where a later spec with the same name replaces
 * the earlier one. build freezes these into unmodifiable maps plus name and spec lists.
 * Builder(LoggingSpec) starts from an existing spec so that a changed copy can be derived, and
 * LogConfigurator reads getHandlerSpecs and getLoggerSpecs to create everything.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoggingSpec {
    private final Map<String, LoggerSpec> loggerSpecMap;
    /**
     * Built from the same map as loggerSpecs, so index i in both lists refers to the same logger;
     * the order is hash order, not insertion order.
     */
    private final List<String> loggerNames;
    private final List<LoggerSpec> loggerSpecs;
    private final Map<String, AbstractHandlerSpec> handlerSpecMap;
    private final List<String> handlerNames;
    private final List<AbstractHandlerSpec> handlerSpecs;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(LoggingSpec loggingSpec) {
        return new Builder(loggingSpec);
    }

    /**
     * The constructor is private, so instances come only from Builder.build.
     */
    private LoggingSpec(Map<String, LoggerSpec> loggerSpecMap, List<String> loggerNames,
                        List<LoggerSpec> loggerSpecs, Map<String, AbstractHandlerSpec> handlerSpecMap,
                        List<String> handlerNames, List<AbstractHandlerSpec> handlerSpecs) {
        this.loggerSpecMap = loggerSpecMap;
        this.loggerNames = loggerNames;
        this.loggerSpecs = loggerSpecs;
        this.handlerSpecMap = handlerSpecMap;
        this.handlerNames = handlerNames;
        this.handlerSpecs = handlerSpecs;
    }

    @Nonnull
    public List<LoggerSpec> getLoggerSpecs() {
        return loggerSpecs;
    }

    @Nullable
    public LoggerSpec getLoggerSpec(String loggerName) {
        // Returns null for an unknown name.
        return loggerSpecMap.get(loggerName);
    }

    @Nonnull
    public List<String> getLoggerNames() {
        return loggerNames;
    }

    @Nonnull
    public List<AbstractHandlerSpec> getHandlerSpecs() {
        return handlerSpecs;
    }

    @Nonnull
    public List<String> getHandlerNames() {
        return handlerNames;
    }

    @Nullable
    public AbstractHandlerSpec getHandlerSpec(String handlerName) {
        return handlerSpecMap.get(handlerName);
    }

    public static final class Builder {
        private final Map<String, LoggerSpec> loggerSpecs = new HashMap<>();
        private final Map<String, AbstractHandlerSpec> handlerSpecs = new HashMap<>();

        /**
         * The constructors are package-private; code outside the package uses LoggingSpec.builder.
         */
        Builder() {
        }

        Builder(LoggingSpec loggingSpec) {
            // Copies the entries, so later additions to the builder leave the source spec
            // unchanged.
            loggerSpecs.putAll(loggingSpec.loggerSpecMap);
            handlerSpecs.putAll(loggingSpec.handlerSpecMap);
        }

        @Nonnull
        public Builder addLoggerSpec(LoggerSpec loggerSpec) {
            // Adding a logger named "x" and then another named "x" keeps only the second.
            loggerSpecs.put(loggerSpec.getName(), loggerSpec);
            return this;
        }

        @Nonnull
        public Builder addAllLoggerSpecs(Collection<? extends LoggerSpec> loggerSpecs) {
            for (LoggerSpec loggerSpec : loggerSpecs) {
                addLoggerSpec(loggerSpec);
            }
            return this;
        }

        @Nonnull
        public Builder addHandlerSpec(AbstractHandlerSpec handlerSpec) {
            handlerSpecs.put(handlerSpec.getName(), handlerSpec);
            return this;
        }

        @Nonnull
        public Builder addAllHandlerSpecs(Collection<? extends AbstractHandlerSpec> handlerSpecs) {
            for (AbstractHandlerSpec handlerSpec : handlerSpecs) {
                addHandlerSpec(handlerSpec);
            }
            return this;
        }

        @Nonnull
        public LoggingSpec build() {
            // Map.copyOf and List.copyOf make unmodifiable copies and throw NullPointerException
            // on null keys or values, so a spec with a null name fails here. Keys and values are
            // read from the same unmodified map, which keeps the name and spec lists aligned.
            return new LoggingSpec(
                Map.copyOf(loggerSpecs),
                List.copyOf(loggerSpecs.keySet()),
                List.copyOf(loggerSpecs.values()),
                Map.copyOf(handlerSpecs),
                List.copyOf(handlerSpecs.keySet()),
                List.copyOf(handlerSpecs.values())
            );
        }
    }
}
