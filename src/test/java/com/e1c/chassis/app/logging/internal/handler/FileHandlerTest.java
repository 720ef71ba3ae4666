/*
 * Tests file handlers in three ways. Size rotation and splitting files by an MDC property go
 * through the ILog API and real JDK loggers. Period rotation builds a FileHandlerDelegate with a
 * fixed clock and wraps it in a HandlerImpl directly. All tests share one static temp folder and
 * one ILog, set up once, so each test uses its own handler, logger and folder names.
 */
package com.e1c.chassis.app.logging.internal.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;
import com.e1c.chassis.app.logging.internal.LogProvider;
import com.e1c.chassis.app.logging.internal.format.FormatterFactory;
import com.e1c.chassis.gears.bytesize.ByteSize;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHandlerTest {
    @TempDir
    static Path root;

    private static ILog log;

    @BeforeAll
    static void createLog() {
        // Set before any handler is created, so ${instance.root} in the file name specs resolves
        // to the temp folder.
        System.setProperty("instance.root", root.toString());
        log = LogProvider.provider();
    }

    @Test
    void rotatesBySizeAndKeepsFilesCount() throws Exception {
        // Period NEVER, keep 2 files, at most 1KB per file.
        log.createHandler(new FileHandlerSpec("sized", Level.INFO, Format.TECHLOG, null,
            new FileNameSpec("${instance.root}/sized/app.log"), 10,
            new RotationSpec(RotationPeriod.NEVER, 2, ByteSize.valueOf("1KB")), null));
        log.createLogger(new LoggerSpec("rotation", Level.INFO, false, List.of("sized")));

        Logger logger = Logger.getLogger("rotation");
        // Sixty records of several dozen bytes each come to well over 2 KB, so the file rotates
        // more than once and the file count limit has to delete older files.
        for (int i = 0; i < 60; i++) {
            logger.info("record " + i + " that takes some room in the file");
        }
        // Flushed so every record is on disk before the folder is listed.
        logger.getHandlers()[0].flush();

        List<String> files = files("sized");
        assertEquals(2, files.size(), files.toString());
        assertEquals("app.log", files.get(0));
        // The rolled-over file gets a numeric suffix and holds more than 1024 bytes, so a file is
        // rotated only after it passes the limit; the newest record stays in app.log.
        assertTrue(files.get(1).matches("app\\.log\\.\\d+"), files.toString());
        assertTrue(Files.size(root.resolve("sized").resolve(files.get(1))) > 1024);
        assertTrue(read("sized", "app.log").contains("record 59 "));
    }

    @Test
    void rotatesByPeriodAndKeepsFilesCount() throws IOException {
        HandlerImpl hourly = handler("hourly", RotationPeriod.HOURLY, "2026-01-01T10:30:00Z");
        // The record instants, not the clock fixed at 10:30, choose the file. ten goes to the
        // 10:00 file, eleven and twelve open the 11:00 and 12:00 files, and keeping 2 files
        // deletes the 10:00 one.
        publish(hourly, "ten", "2026-01-01T10:45:00Z");
        publish(hourly, "eleven", "2026-01-01T11:05:00Z");
        publish(hourly, "twelve", "2026-01-01T12:10:00Z");
        hourly.close();
        // Each name is prefix, dash, period start as yyyyMMdd'T'HHmmss plus the offset, then the
        // suffix.
        assertEquals(List.of("app-20260101T110000+0000.log", "app-20260101T120000+0000.log"), files("hourly"));
        assertEquals("eleven\n", read("hourly", "app-20260101T110000+0000.log"));

        HandlerImpl daily = handler("daily", RotationPeriod.DAILY, "2026-01-01T10:30:00Z");
        // These two records are two minutes apart but fall on either side of midnight, so DAILY
        // puts them in separate files named for each day's start.
        publish(daily, "first", "2026-01-01T23:59:00Z");
        publish(daily, "second", "2026-01-02T00:01:00Z");
        daily.close();
        assertEquals(List.of("app-20260101T000000+0000.log", "app-20260102T000000+0000.log"), files("daily"));
        assertEquals("first\n", read("daily", "app-20260101T000000+0000.log"));
    }

    @Test
    void splitsFilesOnMdcProperty() throws IOException {
        // The user MDC value goes between prefix and suffix, as in app-alice.log. A record without
        // that value goes to app.log.
        log.createHandler(new FileHandlerSpec("split", Level.INFO, Format.G5LOG, null,
            new FileNameSpec("${instance.root}/split/app", "app", ".log", "user"), 10,
            new RotationSpec(RotationPeriod.NEVER, null, null), new RecordFormatSpec(null, null, null, "{message}")));
        log.createLogger(new LoggerSpec("split", Level.INFO, false, List.of("split")));

        Logger logger = Logger.getLogger("split");
        logger.log(new ChassisRecord(Level.INFO, "from alice", "main", Map.of("user", "alice")));
        logger.log(new ChassisRecord(Level.INFO, "from bob", "main", Map.of("user", "bob")));
        // logger.info makes a plain LogRecord, which carries no MDC.
        logger.info("from nobody");
        logger.getHandlers()[0].flush();

        assertEquals(List.of("app-alice.log", "app-bob.log", "app.log"), files("split"));
        assertEquals("from alice\n", read("split", "app-alice.log"));
        assertEquals("from nobody\n", read("split", "app.log"));
    }

    private static HandlerImpl handler(String folder, RotationPeriod period, String now) {
        // The fixed UTC clock makes the opening time known. The delegate is opened before the
        // handler publishes through it.
        FileHandlerDelegate delegate = new FileHandlerDelegate(
            new FileNameSpec(root.resolve(folder).resolve("app").toString(), "app", ".log", null),
            new RotationSpec(period, 2, null), Clock.fixed(Instant.parse(now), ZoneOffset.UTC));
        delegate.open();
        HandlerImpl handler = new HandlerImpl(delegate);
        // With {message} alone, each file line is just the message text and a line separator.
        handler.setFormatter(FormatterFactory.createFormatter(Format.G5LOG,
            new RecordFormatSpec(null, null, null, "{message}")));
        return handler;
    }

    private static void publish(HandlerImpl handler, String message, String instant) {
        LogRecord record = new LogRecord(Level.INFO, message);
        record.setInstant(Instant.parse(instant));
        handler.publish(record);
    }

    private static List<String> files(String folder) throws IOException {
        // Sorted so the comparisons don't depend on listing order; the try closes the directory
        // stream.
        try (Stream<Path> list = Files.list(root.resolve(folder))) {
            return list.map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private static String read(String folder, String file) throws IOException {
        // Line separators become \n so the expectations hold on every platform.
        return Files.readString(root.resolve(folder).resolve(file)).replace(System.lineSeparator(), "\n");
    }
}
