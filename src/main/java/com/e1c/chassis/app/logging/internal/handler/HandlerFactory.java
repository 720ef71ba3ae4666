/*
 * Builds java.util.logging handlers from console or file specs and reconfigures handlers it built
 * earlier. Creation validates the spec, computes the formatter and encoding, then builds and opens
 * an IHandlerDelegate and wraps it in a HandlerImpl. An update takes one of two paths. It pushes
 * the new spec into the existing delegate when both specs are of the same kind and the old spec
 * allows hot reconfiguration; otherwise the HandlerImpl replaces its delegate with a freshly built
 * one. File paths are resolved against a variables map holding the instance root and the process
 * id, computed once per factory.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.ConsoleHandlerSpec;
import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.InvalidHandlerException;
import com.e1c.chassis.app.logging.LogException;
import com.e1c.chassis.app.logging.internal.CurrentConsole;
import com.e1c.chassis.app.logging.internal.UnclosableOutputStream;
import com.e1c.chassis.app.logging.internal.format.FormatterFactory;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;

/**
 * Создатель обработчиков логирования.
 * Создает обработчики на основе спецификаций обработчиков.
 *
 */
public class HandlerFactory implements IHandlerFactory {
    /**
     * INSTANCE_ROOT_PROPERTY is both the system property read for the root and a key of the
     * variables map; RUNTIME_PID_PROPERTY is only a map key, its value being the current process
     * id.
     */
    private static final String INSTANCE_ROOT_PROPERTY = "instance.root";
    private static final String RUNTIME_PID_PROPERTY = "runtime.pid";

    private final CurrentConsole currentConsole;
    /**
     * Filled while the constructor runs, so the instance.root system property must be set by then:
     * Map.of rejects null values and would throw NullPointerException.
     */
    private final Map<String, String> variables = getVariables();

    public HandlerFactory(CurrentConsole currentConsole) {
        this.currentConsole = currentConsole;
    }

    @Override
    public Handler createHandler(AbstractHandlerSpec spec) throws LogException {
        // doPrivileged lets creation, including opening the delegate, run with this class's own
        // permissions rather than those of the calling code.
        return AccessController.doPrivileged(new PrivilegedAction<Handler>() {
            @Override
            public Handler run() {
                return createHandlerPrivileged(spec);
            }
        });
    }

    @Override
    public void updateHandler(Handler oldHandler, AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec)
            throws LogException {
        // The result is ignored because it is oldHandler itself; the existing handler is changed
        // in place.
        AccessController.doPrivileged(new PrivilegedAction<Handler>() {
            @Override
            public Handler run() {
                return updateHandlerPrivileged(oldHandler, oldSpec, spec);
            }
        });
    }

    private IHandlerDelegate createConsoleHandlerDelegate() {
        // не закрываем System.err при закрытии обработчика.
        OutputStream stream = new UnclosableOutputStream(System.err);
        return new StreamHandlerDelegate(stream);
    }

    /**
     * Validation runs first, so a missing rotation or a queue capacity below one fails before any
     * delegate is built; only the path is resolved with the variables, while prefix, extension and
     * split property are copied unchanged.
     */
    private IHandlerDelegate createFileHandlerDelegate(FileHandlerSpec spec) {
        validateFileHandlerSpec(spec);
        FileNameSpec fileSpec = spec.getFile();
        FileNameSpec resolvedFileSpec = new FileNameSpec(
                StringResolver.resolveString(fileSpec.getPath(), variables),
                fileSpec.getPrefix(),
                fileSpec.getExtension(),
                fileSpec.getSplitOnProperty());
        IHandlerDelegate delegate = new FileHandlerDelegate(resolvedFileSpec, spec.getRotation());
        // The file delegate is wrapped with the spec's queue capacity and name, and it is this
        // wrapper that createHandlerDelegate opens.
        return new AsyncHandlerDelegateDecorator(delegate, spec.getQueueCapacity(), spec.getName());
    }

    private IHandlerDelegate createHandlerDelegate(AbstractHandlerSpec spec) {
        IHandlerDelegate delegate;
        if (spec instanceof ConsoleHandlerSpec) {
            delegate = createConsoleHandlerDelegate();
        } else if (spec instanceof FileHandlerSpec) {
            delegate = createFileHandlerDelegate((FileHandlerSpec) spec);
        } else {
            throw new IllegalArgumentException("Handler specification \"" + spec + "\" is not supported");
        }
        // Opened here, so each delegate this method returns, including those built later through
        // the update supplier, is already open.
        delegate.open();
        return delegate;
    }

    /**
     * The spec is validated, and the formatter and encoding are computed, before the delegate is
     * created and opened, so a failure leaves no open delegate behind. A null or empty encoding
     * leaves the handler's default encoding untouched.
     */
    private Handler createHandlerPrivileged(AbstractHandlerSpec spec) {
        validateAbstractHandlerSpec(spec);
        Formatter formatter = createFormatter(spec);
        @Nullable String encoding = determineHandlerEncoding(spec);
        IHandlerDelegate delegate = createHandlerDelegate(spec);
        Handler handler = new HandlerImpl(delegate);
        handler.setLevel(spec.getLevel());
        handler.setFormatter(formatter);
        setHandlerEncoding(handler, encoding);
        return handler;
    }

    private Handler updateHandlerPrivileged(Handler oldHandler, AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec) {
        // The new spec is checked before the old handler is touched, so an invalid spec leaves the
        // running handler as it was.
        validateAbstractHandlerSpec(spec);
        if (!(oldHandler instanceof HandlerImpl)) {
            throw new IllegalArgumentException("Handler has type \"" + oldHandler.getClass() + "\", but expected \""
                    + HandlerImpl.class + "\"."
            );
        }
        HandlerImpl handler = (HandlerImpl) oldHandler;
        // Hot reconfiguration needs both specs of one kind, console with console or file with
        // file; replacing a console spec by a file spec always rebuilds the delegate.
        if (sameHandlerType(oldSpec, spec) && oldSpec.isHotReconfigPossible(spec)) {
            handler.updateDelegateConfig(spec);
        } else {
            // Formatter and encoding are evaluated as arguments before updateDelegate runs, so a
            // failure there occurs before the old delegate is flushed and closed. The supplier is
            // called only after that close, inside the handler's lock.
            handler.updateDelegate(
                    spec.getLevel(),
                    createFormatter(spec),
                    determineHandlerEncoding(spec),
                    () -> createHandlerDelegate(spec)
            );
        }
        return handler;
    }

    private boolean sameHandlerType(AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec) {
        return bothFile(oldSpec, spec) || bothConsole(oldSpec, spec);
    }

    private boolean bothConsole(AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec) {
        return oldSpec instanceof ConsoleHandlerSpec && spec instanceof ConsoleHandlerSpec;
    }

    private boolean bothFile(AbstractHandlerSpec oldSpec, AbstractHandlerSpec spec) {
        return oldSpec instanceof FileHandlerSpec && spec instanceof FileHandlerSpec;
    }

    private Formatter createFormatter(AbstractHandlerSpec spec) {
        return FormatterFactory.createFormatter(spec.getFormat(), spec.getRecordFormatSpec());
    }

    @Nullable
    private String determineHandlerEncoding(AbstractHandlerSpec spec) {
        @Nullable String encoding = spec.getEncoding();
        // A console spec with an empty encoding takes the stderr encoding from CurrentConsole. A
        // file spec with an empty encoding gets "UTF-8". Any other spec type keeps its value as
        // given.
        if (spec instanceof ConsoleHandlerSpec) {
            if (isNullOrEmpty(encoding)) {
                encoding = currentConsole.determineStdErrEncoding();
            }
        } else if (spec instanceof FileHandlerSpec && isNullOrEmpty(encoding)) {
            encoding = StandardCharsets.UTF_8.name();
        }
        // Still null or empty, as when the console encoding could not be determined, means no
        // encoding is applied and the handler keeps its default.
        if (isNullOrEmpty(encoding)) {
            return null;
        }
        try {
            if (!Charset.isSupported(encoding)) {
                throw new InvalidHandlerException(
                        IMessagesList.Messages.handlerFactory_Encoding__0__is_not_supported(encoding));
            }
            return encoding;
        } catch (IllegalCharsetNameException e) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Failed_to_create_handler(), e);
        }
    }

    private void setHandlerEncoding(Handler handler, @Nullable String encoding) {
        // Null or empty leaves the Handler's encoding as it is; any UnsupportedEncodingException
        // from setEncoding is rethrown as InvalidHandlerException.
        if (!isNullOrEmpty(encoding)) {
            try {
                handler.setEncoding(encoding);
            } catch (UnsupportedEncodingException e) {
                throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Failed_to_create_handler(), e);
            }
        }
    }

    private static Map<String, String> getVariables() {
        String root = AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return System.getProperty(INSTANCE_ROOT_PROPERTY);
            }
        });
        String pid = AccessController.doPrivileged(new PrivilegedAction<Long>() {
            @Override
            public Long run() {
                return ProcessHandle.current().pid();
            }
        }).toString();
        return Map.of(
                INSTANCE_ROOT_PROPERTY, root,
                RUNTIME_PID_PROPERTY, pid
        );
    }

    private void validateAbstractHandlerSpec(AbstractHandlerSpec spec) throws InvalidHandlerException {
        if (spec.getName() == null) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Name_is_missing());
        }
        if (spec.getLevel() == null) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Level_is_missing());
        }
        if (spec.getFormat() == null) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Format_is_missing());
        }
        String encoding = spec.getEncoding();
        // A null or empty encoding passes here and is filled in later by determineHandlerEncoding.
        if (!isNullOrEmpty(encoding) && !Charset.isSupported(encoding)) {
            throw new InvalidHandlerException(
                    IMessagesList.Messages.handlerFactory_Encoding__0__is_not_supported(encoding));
        }
    }

    private void validateFileHandlerSpec(FileHandlerSpec spec) throws InvalidHandlerException {
        if (spec.getRotation() == null) {
            throw new InvalidHandlerException("rotation configuration is missing");
        }
        int queueCapacity = spec.getQueueCapacity();
        // For example 0 or -1 is rejected, and 1 is the smallest capacity accepted.
        if (queueCapacity <= 0) {
            throw new InvalidHandlerException(
                    IMessagesList.Messages.handlerFactory_Invalid__queue_capacity__0(queueCapacity));
        }
    }

    /**
     * Проверяет, что строка или {@code null}, или пустая.
     *
     * @param s строка для проверки, может быть {@code null}
     * @return <ul>
     *             <li>{@code true}, если строка {@code null} или пустая,</li>
     *             <li>{@code false}, если строка не {@code null} и не пустая.</li>
     *             </ul>
     */
    private static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
