/*
 * Declares the localized message texts used in this package. Each method carries a @DefaultString
 * text whose {0} and {1} placeholders line up with its parameters in order. Callers reach the
 * texts through the shared Messages instance.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

@Localizable
interface IMessagesList {
    /**
     * As an interface field it is implicitly public static final, so a single instance from
     * LocalizableFactory is created when the interface initializes and is shared by all callers.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Failed to close. Thread is interrupted.")
    String asyncHandlerDelegateDecorator_Failed_to_close_Thread_is_interrupted();

    @DefaultString("Failed to flush. Thread is interrupted.")
    String asyncHandlerDelegateDecorator_Failed_to_flush_Thread_is_interrupted();

    @DefaultString("Failed to publish. Thread is interrupted.")
    String asyncHandlerDelegateDecorator_Failed_to_publish_Thread_is_interrupted();

    @DefaultString("Failed to open.")
    String fileHandlerDelegate_Failed_to_open();

    /**
     * Same default text as handlerOutputStream_Encoding__0__is_not_supported; HandlerFactory uses
     * this key and HandlerOutput the other, so the two can be worded differently.
     */
    @DefaultString("Encoding \"{0}\" is not supported.")
    String handlerFactory_Encoding__0__is_not_supported(String encoding);

    @DefaultString("Failed to create handler.")
    String handlerFactory_Failed_to_create_handler();

    @DefaultString("Format is missing.")
    String handlerFactory_Format_is_missing();

    /**
     * The int capacity, such as 0 or -1, fills {0}.
     */
    @DefaultString("Invalid queue capacity \"{0}\".")
    String handlerFactory_Invalid__queue_capacity__0(int queueCapacity);

    @DefaultString("Invalid file \"{0}\".")
    String handlerFactory_Invalid_file__0(String fileName);

    @DefaultString("Level is missing.")
    String handlerFactory_Level_is_missing();

    @DefaultString("Name is missing.")
    String handlerFactory_Name_is_missing();

    @DefaultString("Encoding \"{0}\" is not supported.")
    String handlerOutputStream_Encoding__0__is_not_supported(String encoding);

    @DefaultString("Failed to close.")
    String handlerOutputStream_Failed_to_close();

    @DefaultString("Failed to flush.")
    String handlerOutputStream_Failed_to_flush();

    @DefaultString("Failed to write head.")
    String handlerOutputStream_Failed_to_write_head();

    @DefaultString("Failed to write log record.")
    String handlerOutputStream_Failed_to_write_record();

    @DefaultString("Failed to write tail.")
    String handlerOutputStream_Failed_to_write_tail();

    @DefaultString("Handler \"{0}\" not found.")
    String log_Handler__0__not_found(String name);

    @DefaultString("Failed to create folder \"{0}\".")
    String ringFileFactory_Failed_to_create_folder__0(Path folder);

    @DefaultString("Cannot list folder \"{0}\" files.")
    String cannotListFolderFiles(Path folder);

    /**
     * Two placeholders: {0} takes oldFile and {1} takes newFile.
     */
    @DefaultString("Cannot rename log file \"{0}\" to \"{1}\".")
    String cannotRenameOldFile(Path oldFile, Path newFile);

    @DefaultString("Cannot delete log file \"{0}\".")
    String cannotDeleteOldFile(Path file);
}
