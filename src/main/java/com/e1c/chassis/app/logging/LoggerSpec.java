/*
 * Holds a logger description: its name, its level, whether parent handlers are used, and the names
 * of the handlers to attach. addHandler and removeHandler leave the receiver unchanged and return
 * a new spec over a copied list, while the constructor keeps the list it is given. LogConfigurator
 * attaches the listed handlers by name after it creates the logger.
 */
package com.e1c.chassis.app.logging;

import com.e1c.annotations.Nonnull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

public final class LoggerSpec {
    private final String name;
    private final Level level;
    private final boolean useParentHandlers;
    private final List<String> handlers;

    public LoggerSpec(String name, Level level, boolean useParentHandlers, List<String> handlers) {
        this.name = name;
        this.level = level;
        this.useParentHandlers = useParentHandlers;
        this.handlers = handlers;
    }

    @Nonnull
    public Level getLevel() {
        return level;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    public boolean isUseParentHandlers() {
        return useParentHandlers;
    }

    @Nonnull
    public List<String> getHandlers() {
        return handlers;
    }

    @Nonnull
    public LoggerSpec addHandler(String handlerName) {
        final List<String> newHandlers = new ArrayList<>(handlers);
        // There is no duplicate check, so adding a name that is already present lists it twice.
        newHandlers.add(handlerName);
        return new LoggerSpec(name, level, useParentHandlers, newHandlers);
    }

    public LoggerSpec removeHandler(String handlerName) {
        final List<String> newHandlers = new ArrayList<>(handlers);
        // ArrayList.remove(Object) drops only the first match: removing "a" from [a, b, a] yields
        // [b, a], and an absent name leaves an equal copy.
        newHandlers.remove(handlerName);
        return new LoggerSpec(name, level, useParentHandlers, newHandlers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LoggerSpec that = (LoggerSpec) o;
        return useParentHandlers == that.useParentHandlers &&
            Objects.equals(name, that.name) &&
            Objects.equals(level, that.level) &&
            Objects.equals(handlers, that.handlers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, level, useParentHandlers, handlers);
    }
}
