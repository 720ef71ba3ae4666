package com.e1c.chassis.app.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.internal.LogProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConfiguratorTest {
    @TempDir
    Path root;

    @Test
    void configuresHandlersAndLoggersFromLoggingYml() throws Exception {
        System.setProperty("instance.root", root.toString());
        Path config = Files.createDirectories(root.resolve("config"));
        Files.writeString(config.resolve("logging.yml"), String.join("\n",
            "handlers:",
            "  - name: console",
            "    type: console",
            "    level: warn",
            "  - name: file",
            "    type: file",
            "    format: G5LOG",
            "    file: ${instance.root}/logs/app.log",
            "loggers:",
            "  - name: ROOT",
            "    level: info",
            "    handlers: [console, file]"));

        ILog log = LogProvider.provider();
        new LogConfigurator().configure(log, config);
        Logger.getLogger("app.Main").info("hello from the root logger");
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.flush();
        }

        assertEquals(2, Logger.getLogger("").getHandlers().length);
        String written = Files.readString(root.resolve("logs/app.log"));
        assertTrue(written.contains("I! app.Main - hello from the root logger"), written);
    }
}
