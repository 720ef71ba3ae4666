/*
 * Builds a java.util.logging Handler from a spec, and reconfigures an existing handler in place
 * given both its old spec and the new one.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.LogException;

import java.util.logging.Handler;

/**
 * Создатель обработчиков логирования.
 * Создает обработчики на основе спецификаций обработчиков.
 *
 */
public interface IHandlerFactory {
    Handler createHandler(AbstractHandlerSpec spec) throws LogException;

    void updateHandler(Handler oldHandler, AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec) throws LogException;
}
