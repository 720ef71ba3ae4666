package com.e1c.chassis.app.logging.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;

import java.io.IOException;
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
        System.setProperty("instance.root", root.toString());
        log = LogProvider.provider();
    }

    @Test
    void handlerCreatedAgainAfterRemovalIsAttached() throws IOException {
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
        log.createLogger(new LoggerSpec("formats", Level.INFO, false, List.of("a", "b")));

        assertEquals("A one\n", logAndRead("formats", "one", "a.log"));
        assertEquals("B one\n", read("b.log"));

        log.updateHandler(g5File("a", "a.log", "C {message}"));
        assertEquals("C two\n", logAndRead("formats", "two", "a.log"));
    }

    private static FileHandlerSpec g5File(String name, String file, String detailFormat) {
        return new FileHandlerSpec(name, Level.INFO, Format.G5LOG, null,
            new FileNameSpec(root.resolve(file).toString()), 100, new RotationSpec(RotationPeriod.NEVER, null, null),
            new RecordFormatSpec(null, null, null, detailFormat));
    }

    private static String logAndRead(String loggerName, String message, String file) throws IOException {
        Logger logger = Logger.getLogger(loggerName);
        logger.info(message);
        for (Handler handler : logger.getHandlers()) {
            handler.flush();
        }
        return read(file);
    }

    private static String read(String file) throws IOException {
        return Files.readString(root.resolve(file)).replace(System.lineSeparator(), "\n");
    }
}
