package com.e1c.chassis.app.logging.internal.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;
import com.e1c.chassis.app.logging.internal.LogProvider;
import com.e1c.chassis.gears.bytesize.ByteSize;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRotationTest {
    @TempDir
    Path root;

    @Test
    void rotatesBySizeAndKeepsFilesCount() throws Exception {
        System.setProperty("instance.root", root.toString());
        ILog log = LogProvider.provider();
        log.createHandler(new FileHandlerSpec("sized", Level.INFO, Format.TECHLOG, null,
            new FileNameSpec("${instance.root}/logs/app.log"), 10,
            new RotationSpec(RotationPeriod.NEVER, 2, ByteSize.valueOf("1KB")), null));
        log.createLogger(new LoggerSpec("rotation", Level.INFO, false, List.of("sized")));

        Logger logger = Logger.getLogger("rotation");
        for (int i = 0; i < 60; i++) {
            logger.info("record " + i + " that takes some room in the file");
        }
        logger.getHandlers()[0].flush();

        List<Path> files;
        try (Stream<Path> list = Files.list(root.resolve("logs"))) {
            files = list.sorted().collect(Collectors.toList());
        }
        assertEquals(2, files.size(), files.toString());
        assertEquals(root.resolve("logs/app.log"), files.get(0));
        assertTrue(files.get(1).getFileName().toString().matches("app\\.log\\.\\d+"), files.toString());
        assertTrue(Files.size(files.get(1)) > 1024);
        assertTrue(Files.readString(files.get(0)).contains("record 59 "));
    }
}
