/*
 * Checks that rewriting logging.yml while the context runs reconfigures logging. A file handler is
 * added to ROOT, registered ILogUpdateSubscriber handlers run, and records logged afterwards reach
 * the new file.
 */
package com.e1c.chassis.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.watch.ILogUpdateSubscriber;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ReloadTest {
    /**
     * One console handler attached to ROOT; the trailing empty string gives the text a final
     * newline.
     */
    private static final String CONSOLE = String.join("\n",
        "handlers:",
        "  - name: console",
        "    type: console",
        "loggers:",
        "  - name: ROOT",
        "    handlers: [console]",
        "");

    @TempDir
    Path root;

    @Test
    void changedLoggingYmlIsAppliedAndSubscribersRun() throws Exception {
        Path loggingYml = Files.createDirectories(root.resolve("config")).resolve("logging.yml");
        Files.writeString(loggingYml, CONSOLE);
        try (AnnotationConfigApplicationContext context = ExampleApplication.start(root)) {
            CountDownLatch reloaded = new CountDownLatch(1);
            context.getBean(ILogUpdateSubscriber.class).registerHandler(reloaded::countDown);

            // Inserts a file handler definition before "loggers:" and attaches it to ROOT next to
            // console. The file lands under the temporary root because start sets instance.root.
            String withFile = CONSOLE.replace("loggers:", String.join("\n",
                "  - name: file",
                "    type: file",
                "    file: ${instance.root}/logs/app.log",
                "loggers:")).replace("[console]", "[console, file]");
            // The watcher registers its folders on its own thread, so an early change may go unseen.
            for (int i = 0; i < 10 && reloaded.getCount() > 0; i++) {
                // The same content is written each round, so each round still changes the file. At
                // most 10 rounds of 3 seconds, about 30 seconds in all.
                Files.writeString(loggingYml, withFile);
                reloaded.await(3, TimeUnit.SECONDS);
            }

            assertEquals(0, reloaded.getCount());
            // Sorted so the assertion does not depend on the order getHandlerNames returns.
            assertEquals(List.of("console", "file"), context.getBean(ILog.class).getHandlerNames().stream().sorted().toList());
            Logger.getLogger("app").info("after the reload");
            // Flushing the root handlers pushes the record into app.log before the file is read.
            for (Handler handler : Logger.getLogger("").getHandlers()) {
                handler.flush();
            }
            assertTrue(Files.readString(root.resolve("logs/app.log")).contains("after the reload"));
        }
    }
}
