/*
 * Checks that LogUpdater.update brings the live handlers and loggers in line with a new
 * LoggingSpec, matching them by name. Names in both take the new settings, new names are created,
 * and names missing from the new spec are removed.
 */
package com.e1c.chassis.app.logging.internal.watch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.e1c.chassis.app.logging.ConsoleHandlerSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.LoggingSpec;
import com.e1c.chassis.app.logging.internal.LogProvider;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogUpdaterTest {
    @TempDir
    Path root;

    @Test
    void createsUpdatesAndRemovesHandlersAndLoggersByName() {
        System.setProperty("instance.root", root.toString());
        ILog log = LogProvider.provider();
        log.createHandler(console("kept", Level.INFO));
        log.createHandler(console("dropped", Level.INFO));
        // The kept logger starts with the dropped handler attached as well, so the check on
        // handler levels below also shows it was detached.
        log.createLogger(new LoggerSpec("kept", Level.INFO, false, List.of("kept", "dropped")));
        log.createLogger(new LoggerSpec("dropped", Level.INFO, false, List.of("dropped")));

        new LogUpdater(log).update(LoggingSpec.builder()
            .addHandlerSpec(console("kept", Level.WARNING))
            .addHandlerSpec(console("added", Level.FINE))
            .addLoggerSpec(new LoggerSpec("kept", Level.INFO, false, List.of("kept", "added")))
            .addLoggerSpec(new LoggerSpec("added", Level.FINE, false, List.of("added")))
            .build());

        assertEquals(Set.of("kept", "added"), Set.copyOf(log.getHandlerNames()));
        assertEquals(Set.of("kept", "added"), Set.copyOf(log.getLoggerNames()));
        // Levels WARNING and FINE show three things: kept took its new level, added was attached,
        // and the INFO-level dropped handler is gone.
        assertEquals(Set.of(Level.WARNING, Level.FINE), Arrays.stream(Logger.getLogger("kept").getHandlers())
            .map(Handler::getLevel).collect(Collectors.toSet()));
        assertEquals(Level.FINE, Logger.getLogger("added").getLevel());
        // A removed logger loses its handlers, and its level goes back to null.
        assertEquals(0, Logger.getLogger("dropped").getHandlers().length);
        assertNull(Logger.getLogger("dropped").getLevel());
    }

    private static ConsoleHandlerSpec console(String name, Level level) {
        return new ConsoleHandlerSpec(name, level, Format.SIMPLE, null, null);
    }
}
