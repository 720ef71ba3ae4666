package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.LogException;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Делегат обработки операций с обработчиком логирования.
 *
 **/
interface IHandlerDelegate {
    /**
     * Закрывает ресурсы обработчика.
     *
     * @param handler обработчик логирования
     *
     **/
    void close(Handler handler);

    /**
     * Сбрасывает буферизованные данные обработчика.
     *
     * @param handler обработчик логирования
     *
     **/
    void flush(Handler handler);

    /**
     * Открывает ресурсы обработчика.
     * Например, открывает файл для записи.
     *
     * @throws LogException выбрасывается при ошибке открытия
     * ресурса обработчика
     *
     **/
    void open() throws LogException;

    /**
     * Публикует лог-запись в обработчике.
     *
     * @param handler обработчик логирования
     * @param logRecord лог-запись
     *
     **/
    void publish(Handler handler, LogRecord logRecord);

    /**
     * Обновляет конфигурацию делегата обработчика.
     *
     * @param spec настройки обработчика логирования.
     *
     **/
    void updateConfig(AbstractHandlerSpec spec);
}
