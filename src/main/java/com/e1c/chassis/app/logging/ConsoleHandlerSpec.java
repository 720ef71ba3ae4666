/*
 * Describes a console log handler and adds no fields; in-place reconfiguration is allowed only
 * toward another console spec whose shared settings match.
 */
package com.e1c.chassis.app.logging;

import java.util.logging.Level;

public final class ConsoleHandlerSpec extends AbstractHandlerSpec {
    public ConsoleHandlerSpec(String name, Level level, Format format, String encoding,
                              RecordFormatSpec recordFormatSpec) {
        super(name, level, format, encoding, recordFormatSpec);
    }

    @Override
    public boolean isHotReconfigPossible(AbstractHandlerSpec newSpec) {
        // Any other subtype, such as a file spec, gives false.
        if (!(newSpec instanceof ConsoleHandlerSpec)) {
            return false;
        }
        return super.isHotReconfigPossible(newSpec);
    }
}
