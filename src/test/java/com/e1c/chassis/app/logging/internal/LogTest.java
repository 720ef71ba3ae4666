/*
 * Exercises the ILog operations of the shared LogProvider instance: creating, updating and
 * removing handlers and loggers, setting levels, the errors for missing or duplicate names, and
 * console output. Each test uses its own handler and logger names because the provider and the JUL
 * loggers persist across tests in one JVM. The helpers build G5LOG file specs under the temporary
 * root with only a detail format. They then log one INFO record, flush the logger's handlers and
 * read the file back with line separators normalized to "\n".
 */
package com.e1c.chassis.app.logging.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.ConsoleHandlerSpec;
import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.HandlerAlreadyExistsException;
import com.e1c.chassis.app.logging.HandlerNotFoundException;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LogLevel;
import com.e1c.chassis.app.logging.LoggerAlreadyExistsException;
import com.e1c.chassis.app.logging.LoggerNotFoundException;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {
    @TempDir
    static Path root;

    private static ILog log;

    @BeforeAll
    static void createLog() {
        // Set before the provider is first used, so instance.root is in place for the whole class.
        System.setProperty("instance.root", root.toString());
        log = LogProvider.provider();
    }

    @Test
    void handlerCreatedAgainAfterRemovalIsAttached() throws IOException {
        // After removal the same name can be created again; addHandlerToLogger attaches the new
        // handler, so the record lands in second.log.
        log.createHandler(g5File("removed", "first.log", "{message}"));
        log.createLogger(new LoggerSpec("removal", Level.INFO, false, List.of("removed")));
        log.removeHandler("removed");
        log.createHandler(g5File("removed", "second.log", "{message}"));
        log.addHandlerToLogger("removed", "removal");

        assertEquals("kept\n", logAndRead("removal", "kept", "second.log"));
    }

    @Test
    void g5HandlersWriteTheirOwnRecordFormat() throws IOException {
        log.createHandler(g5File("a", "a.log", "A {message}"));
        log.createHandler(g5File("b", "b.log", "B {message}"));
        // One logger, two handlers; each applies its own detail format to the same record, giving
        // "A one" in a.log and "B one" in b.log.
        log.createLogger(new LoggerSpec("formats", Level.INFO, false, List.of("a", "b")));

        assertEquals("A one\n", logAndRead("formats", "one", "a.log"));
        assertEquals("B one\n", read("b.log"));

        // Updating a changes only a's output; b keeps its format.
        log.updateHandler(g5File("a", "a.log", "C {message}"));
        assertEquals("C two\n", logAndRead("formats", "two", "a.log"));
    }

    @Test
    void updatesInPlaceWhenHotElseWithNewDelegate() throws IOException {
        log.createHandler(g5File("hot", "hot.log", "{message}"));
        log.createLogger(new LoggerSpec("hot", Level.INFO, false, List.of("hot")));
        logAndRead("hot", "one", "hot.log");
        Handler handler = Logger.getLogger("hot").getHandlers()[0];

        // Changing the level and the queue capacity (100 to 5) is hot: the same handler gets FINE
        // and keeps appending to hot.log.
        log.updateHandler(file("hot", Level.FINE, Format.G5LOG, "hot.log", 5, "{message}"));
        assertEquals(Level.FINE, handler.getLevel());
        assertEquals("one\ntwo\n", logAndRead("hot", "two", "hot.log"));

        // Changing the format is not hot. The logger still holds the same Handler object, the
        // earlier content is found in hot.log.1, and new output in hot.log is in SIMPLE form.
        log.updateHandler(file("hot", Level.FINE, Format.SIMPLE, "hot.log", 5, "{message}"));
        assertSame(handler, Logger.getLogger("hot").getHandlers()[0]);
        assertEquals("one\ntwo\n", read("hot.log.1"));
        assertTrue(logAndRead("hot", "three", "hot.log").endsWith("INFO: three\n"));
    }

    @Test
    void reportsMissingAndDuplicateNames() {
        log.createHandler(g5File("dup", "dup.log", "{message}"));
        log.createLogger(new LoggerSpec("dup", Level.INFO, false, List.of()));

        assertEquals("Handler \"dup\" already exists.", assertThrows(HandlerAlreadyExistsException.class,
            () -> log.createHandler(g5File("dup", "other.log", "{message}"))).getMessage());
        assertEquals("Logger \"dup\" already exists.", assertThrows(LoggerAlreadyExistsException.class,
            () -> log.createLogger(new LoggerSpec("dup", Level.INFO, false, List.of()))).getMessage());
        // A createLogger naming a missing handler fails without leaving the logger registered.
        assertEquals("Handler \"none\" not found.", assertThrows(HandlerNotFoundException.class,
            () -> log.createLogger(new LoggerSpec("orphan", Level.INFO, false, List.of("none")))).getMessage());
        assertFalse(log.getLoggerNames().contains("orphan"));
        assertThrows(HandlerNotFoundException.class, () -> log.updateHandler(g5File("none", "none.log", "{message}")));
        assertThrows(HandlerNotFoundException.class, () -> log.addHandlerToLogger("none", "dup"));
        // The empty name is reported as ROOT in the message.
        assertEquals("Logger \"ROOT\" not found.", assertThrows(LoggerNotFoundException.class,
            () -> log.setLoggerLevel("", Level.FINE)).getMessage());
    }

    @Test
    void setsLevelsAndUpdatesAndRemovesLoggers() throws IOException {
        log.createHandler(g5File("x", "x.log", "{message}"));
        log.createHandler(g5File("y", "y.log", "{message}"));
        log.createLogger(new LoggerSpec("levels", Level.INFO, false, List.of("x")));
        Logger logger = Logger.getLogger("levels");

        // Both setters return the previous level, INFO here.
        assertEquals(Level.INFO, log.setLoggerLevel("levels", Level.WARNING));
        assertEquals(Level.WARNING, logger.getLevel());
        assertEquals(Level.INFO, log.setHandlerLevel("x", Level.SEVERE));
        assertEquals(Level.SEVERE, logger.getHandlers()[0].getLevel());
        assertTrue(log.getHandlerNames().containsAll(List.of("x", "y")));
        assertTrue(log.getLoggerNames().contains("levels"));

        // updateLogger replaces the handler list, so x is detached and only y remains.
        log.updateLogger(new LoggerSpec("levels", Level.FINE, false, List.of("y")));
        assertEquals(Level.FINE, logger.getLevel());
        assertEquals(1, logger.getHandlers().length);
        assertEquals("to y\n", logAndRead("levels", "to y", "y.log"));

        // Removing a logger detaches its handlers and clears the level on the JUL Logger; the
        // Logger object itself is still reachable by name.
        log.removeLogger("levels");
        assertFalse(log.getLoggerNames().contains("levels"));
        assertEquals(0, logger.getHandlers().length);
        assertNull(logger.getLevel());
    }

    @Test
    void consoleHandlerWritesToStderrInItsFormatAndEncoding() throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        // The capture stream is in place before the handler is created and is restored in finally.
        System.setErr(new PrintStream(stderr, true));
        try {
            // The handler's WARNING level drops the INFO record; "{level} {message}" renders the
            // WARNING record as "WARN предупреждение".
            log.createHandler(new ConsoleHandlerSpec("console", Level.WARNING, Format.G5LOG, "windows-1251",
                new RecordFormatSpec(null, LogLevel.FULL, null, "{level} {message}")));
            log.createLogger(new LoggerSpec("console", Level.INFO, false, List.of("console")));
            Logger.getLogger("console").info("not shown");
            Logger.getLogger("console").warning("предупреждение");
        } finally {
            System.setErr(err);
        }
        // Decoded with windows-1251, the handler's encoding; console lines end with the platform
        // separator, not "\n".
        assertEquals("WARN предупреждение" + System.lineSeparator(), stderr.toString("windows-1251"));
    }

    private static FileHandlerSpec g5File(String name, String file, String detailFormat) {
        // INFO level, G5LOG format, queue capacity 100.
        return file(name, Level.INFO, Format.G5LOG, file, 100, detailFormat);
    }

    private static FileHandlerSpec file(String name, Level level, Format format, String file, int queueCapacity,
                                        String detailFormat) {
        // No encoding, rotation NEVER with neither count nor size, and a record format with only a
        // detail format.
        return new FileHandlerSpec(name, level, format, null, new FileNameSpec(root.resolve(file).toString()),
            queueCapacity, new RotationSpec(RotationPeriod.NEVER, null, null),
            new RecordFormatSpec(null, null, null, detailFormat));
    }

    private static String logAndRead(String loggerName, String message, String file) throws IOException {
        Logger logger = Logger.getLogger(loggerName);
        logger.info(message);
        // Flushing each handler makes held records reach the file before it is read.
        for (Handler handler : logger.getHandlers()) {
            handler.flush();
        }
        return read(file);
    }

    private static String read(String file) throws IOException {
        // Normalizes the platform line separator so the expected strings can use "\n".
        return Files.readString(root.resolve(file)).replace(System.lineSeparator(), "\n");
    }
}
