/*
 * Tests LogConfigurator and the holding of early records by LazyLogRunner against the shared
 * LogProvider instance. The temporary root is published as instance.root, so logging.yml can put
 * files under it. The tests cover setting up handlers and loggers from YAML and refusing a JUL
 * config-file property and invalid attribute values. They also cover what happens to records
 * published while configuration runs, both when it succeeds and when it throws.
 */
package com.e1c.chassis.app.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.internal.CurrentConsole;
import com.e1c.chassis.app.logging.internal.LogProvider;
import com.e1c.chassis.app.logging.internal.lazy.LazyLogRunner;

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

class LogConfiguratorTest {
    @TempDir
    static Path root;

    private static Path config;

    @BeforeAll
    static void setInstanceRoot() throws IOException {
        System.setProperty("instance.root", root.toString());
        config = Files.createDirectories(root.resolve("config"));
    }

    @Test
    void configuresHandlersAndLoggersFromLoggingYml() throws Exception {
        // A console handler at WARN with an empty encoding string and a G5LOG file handler, both
        // on ROOT at INFO.
        writeLoggingYml(
            "handlers:",
            "  - name: console",
            "    type: console",
            "    level: warn",
            "    encoding: \"\"",
            "  - name: file",
            "    type: file",
            "    format: G5LOG",
            "    file: ${instance.root}/logs/app.log",
            "loggers:",
            "  - name: ROOT",
            "    level: info",
            "    handlers: [console, file]");

        new LogConfigurator().configure(LogProvider.provider(), config);
        Logger.getLogger("app.Main").info("hello from the root logger");
        // The file handler may hold records back, so it is flushed before the file is read.
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.flush();
        }

        // The root logger ends up with exactly the two configured handlers.
        assertEquals(2, Logger.getLogger("").getHandlers().length);
        String written = Files.readString(root.resolve("logs/app.log"));
        // The G5LOG line shows INFO as "I!", then the logger name, " - " and the message.
        assertTrue(written.contains("I! app.Main - hello from the root logger"), written);
    }

    @Test
    void refusesLoggingSystemPropertiesAndBadValues() throws IOException {
        Path empty = Files.createDirectories(root.resolve("empty"));
        // A folder without logging.yml leaves the handler set unchanged, and the
        // SimpleFormatter.format property does not cause a refusal.
        List<String> handlers = LogProvider.provider().getHandlerNames();
        System.setProperty("java.util.logging.SimpleFormatter.format", "%5$s%n");
        new LogConfigurator().configure(LogProvider.provider(), empty);
        assertEquals(handlers, LogProvider.provider().getHandlerNames());

        System.setProperty("java.util.logging.config.file", "logging.properties");
        // The property is cleared in finally; left set, it would make every later configure call
        // in this JVM fail too.
        try {
            assertRefused("Cannot set up logger. Found system property java.util.logging.config.file.", empty);
        } finally {
            System.clearProperty("java.util.logging.config.file");
        }

        // Each call overwrites logging.yml. assertRefused checks only the message prefix, so text
        // after it may vary.
        writeLoggingYml("handlers:", "  - name: c", "    type: console", "    level: verbose");
        assertRefused("Attribute \"level\" has invalid value \"verbose\".", config);
        writeLoggingYml("handlers:", "  - name: f", "    type: file", "    file: /a.log", "    file-prefix: /a");
        assertRefused("Only one of \"file\" or \"file-prefix\" attributes of logging file handler \"f\" must be "
            + "specified.", config);
        writeLoggingYml("handlers:", "  - name: a/b", "    type: file", "    file: /a.log");
        assertRefused("File handler name \"a/b\" cannot contain file separator \"/\".", config);
        writeLoggingYml("handlers:", "  - name: s", "    type: syslog");
        assertRefused("Attribute \"type\" has invalid value", config);
    }

    @Test
    void recordsPublishedWhileConfiguringAreReplayedOrPrintedOnFailure() throws IOException {
        ILog log = LogProvider.provider();
        PrintStream err = System.err;
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        System.setErr(new PrintStream(stderr, true));
        try {
            // Records published inside run are held back and replayed once the action returns. So
            // "held back" reaches early.log through the handler created inside the same run, and
            // nothing is printed to standard error.
            new LazyLogRunner(new CurrentConsole()).run(() -> {
                Logger.getAnonymousLogger().warning("anonymous");
                Logger.getLogger("early").warning("held back");
                log.createHandler(new FileHandlerSpec("early", Level.INFO, Format.SIMPLE, null,
                    new FileNameSpec(root.resolve("early.log").toString()), 10,
                    new RotationSpec(RotationPeriod.NEVER, null, null), null));
                log.createLogger(new LoggerSpec("early", Level.INFO, false, List.of("early")));
            });
            Logger.getLogger("early").getHandlers()[0].flush();
            assertTrue(Files.readString(root.resolve("early.log")).contains("held back"));
            assertEquals("", stderr.toString());

            // When the action throws, run rethrows the LogException and writes the held record,
            // then an ERROR line for the exception, to the captured standard error.
            LazyLogRunner failing = new LazyLogRunner(new CurrentConsole());
            assertThrows(LogException.class, () -> failing.run(() -> {
                Logger.getLogger("late").warning("before the failure");
                throw new LogException("cannot configure");
            }));
        } finally {
            System.setErr(err);
        }
        // Split on the platform separator; exactly two lines means only the held WARN record and
        // the failure line were printed.
        String[] lines = stderr.toString().split(System.lineSeparator());
        assertEquals(2, lines.length, stderr.toString());
        assertTrue(lines[0].matches(".*-0,JAVA,0,level=WARN,.*logger=late,message=before the failure"), lines[0]);
        assertTrue(lines[1].matches(".*level=ERROR,.*message=com.e1c.chassis.app.logging.LogException: cannot "
            + "configure"), lines[1]);
    }

    /**
     * Matches by prefix, so trailing details in the message are not pinned.
     */
    private static void assertRefused(String message, Path folder) {
        LogException refused = assertThrows(LogException.class,
            () -> new LogConfigurator().configure(LogProvider.provider(), folder));
        assertTrue(refused.getMessage().startsWith(message), refused.getMessage());
    }

    private static void writeLoggingYml(String... lines) throws IOException {
        // Overwrites logging.yml in the shared config folder, so each test sets up the whole file
        // it needs.
        Files.writeString(config.resolve("logging.yml"), String.join("\n", lines));
    }
}
