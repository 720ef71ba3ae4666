package com.e1c.chassis.app.logging.internal;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.io.WinCodePages;

import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Access to console of the current process.
 */
public class CurrentConsole {

    /**
     * System property holding the stderr encoding.
     */
    private static final String SUN_STDERR_ENCODING_PROPERTY =
            "sun.stderr.encoding";

    public CurrentConsole() {
    }

    /**
     * Determines the charset of stderr of the current process when bound
     * to the console.
     *
     * @return name of the stderr charset or null if the charset cannot
     * be determined
     */
    @Nullable
    public String determineStdErrEncoding() {
        // The property is read inside doPrivileged, so the lookup does not depend on the
        // permissions of the calling code.
        final String stderrEncoding = AccessController.doPrivileged(
                (PrivilegedAction<String>)
                        () -> System.getProperty(SUN_STDERR_ENCODING_PROPERTY));
        if (stderrEncoding == null) {
            return null;
        }
        // Charset.forName throws for unknown or illegal names; in that case the value is tried as
        // a Windows code page name through WinCodePages.
        try {
            // Try to find the appropriate charset directly
            return Charset.forName(stderrEncoding).name();
        } catch (Exception e) {
            // Try verbose CP to charset mapping
            if (WinCodePages.isKnownCodePage(stderrEncoding)) {
                return WinCodePages.getCharsetForCodePage(stderrEncoding).name();
            }
        }
        // Reached when the property is unset, or when neither lookup recognises its value.
        return null;
    }
}
