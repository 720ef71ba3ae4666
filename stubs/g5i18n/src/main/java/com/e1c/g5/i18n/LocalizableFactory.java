package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Stand-in for the localization module: only the default strings are known. A method without
 * arguments returns its default string as written, since some callers format it themselves;
 * otherwise the arguments are formatted into it.
 */
public final class LocalizableFactory {
    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
                DefaultString text = method.getAnnotation(DefaultString.class);
                if (text == null) {
                    throw new UnsupportedOperationException(method.toString());
                }
                return args == null ? text.value() : MessageFormat.format(text.value(), args);
            }));
    }
}
