/*
 * Runs ExampleApplication in a separate JVM with the test's module and class paths. It writes 500
 * lines to the child's standard input, then closes it. The child must then exit on its own with
 * status 0. Its log file must then hold all 500 records, the last being record 499. This shows
 * that ending input and closing the context writes out the records still queued in the file
 * handler.
 */
package com.e1c.chassis.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownTest {
    @TempDir
    Path root;

    @Test
    void queuedFileRecordsAreWrittenWhenTheApplicationExits() throws Exception {
        Files.writeString(Files.createDirectories(root.resolve("config")).resolve("logging.yml"), String.join("\n",
            "handlers:",
            "  - name: file",
            "    type: file",
            "    format: TECHLOG",
            "    file: ${instance.root}/logs/app.log",
            "loggers:",
            "  - name: ROOT",
            "    handlers: [file]"));
        // Standard error is inherited, so the child's validation or startup errors appear in the
        // test output.
        Process application = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-p", System.getProperty("jdk.module.path"), "-cp", System.getProperty("java.class.path"),
            "-m", "com.e1c.chassis.app.application/" + ExampleApplication.class.getName(), root.toString())
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start();
        // Closing the writer ends the child's standard input, so readLine returns null and main
        // closes the context.
        try (Writer input = application.outputWriter(StandardCharsets.UTF_8)) {
            for (int i = 0; i < 500; i++) {
                input.write("app.Main INFO record " + i + "\n");
            }
        }

        assertTrue(application.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, application.exitValue());
        List<String> lines = Files.readAllLines(root.resolve("logs/app.log"));
        assertEquals(500, lines.size());
        // The second argument makes a failure message show the actual last line.
        assertTrue(lines.get(499).endsWith("message=record 499"), lines.get(499));
    }
}
