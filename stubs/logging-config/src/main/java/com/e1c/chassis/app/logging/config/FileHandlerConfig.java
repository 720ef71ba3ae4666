package com.e1c.chassis.app.logging.config;

import java.nio.file.Path;

/**
 * Stand-in: a handler of type file. It is named either by file, the whole path, or by
 * file-prefix, a path whose last element starts every file name: app[-split value][-date][-n].log.
 */
public class FileHandlerConfig extends HandlerConfig {
    private String file;
    private String filePrefix;
    private String splitOnProperty;
    private int queueCapacity = 1000;
    private EffectiveRotationConfig rotation = new EffectiveRotationConfig();

    public String getFile() {
        return file;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    public EffectiveFileNameConfig getEffectiveFileNameConfig() {
        if (filePrefix == null || filePrefix.isEmpty()) {
            return new EffectiveFileNameConfig(file, null, null, null);
        }
        return new EffectiveFileNameConfig(filePrefix, Path.of(filePrefix).getFileName().toString(), ".log",
            splitOnProperty);
    }

    public EffectiveRotationConfig getEffectiveRotationConfig() {
        return rotation;
    }
}
