/*
 * Wraps a replaceable IHandlerDelegate in a java.util.logging Handler. Publish, flush and close go
 * to the delegate, while level, formatter and encoding stay on this Handler, which the delegate
 * receives as an argument. Every method that uses or replaces the delegate is synchronized on this
 * handler, so no record reaches a delegate while it is being swapped.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.AbstractHandlerSpec;

import java.io.UnsupportedEncodingException;
import java.util.function.Supplier;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.jcip.annotations.GuardedBy;

class HandlerImpl extends Handler {
    @GuardedBy("this")
    private IHandlerDelegate delegate;

    HandlerImpl(IHandlerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only the level changes here; formatter and encoding are kept as they are.
     */
    synchronized void updateDelegateConfig(AbstractHandlerSpec spec) {
        setLevel(spec.getLevel());
        delegate.updateConfig(spec);
    }

    synchronized void updateDelegate(
            @Nonnull Level level,
            Formatter formatter,
            @Nullable String encoding,
            Supplier<IHandlerDelegate> delegateCreator) {
        // The old delegate is flushed and closed before the new settings are applied and the
        // replacement is created.
        delegate.flush(this);
        delegate.close(this);
        setLevel(level);
        setFormatter(formatter);
        try {
            setEncoding(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        delegate = delegateCreator.get();
    }

    @Override
    public synchronized void close() {
        delegate.close(this);
    }

    @Override
    public synchronized void flush() {
        delegate.flush(this);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        delegate.publish(this, record);
    }
}
