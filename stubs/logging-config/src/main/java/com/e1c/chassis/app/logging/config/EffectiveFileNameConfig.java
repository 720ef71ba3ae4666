package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: the file name of a file handler, as taken from either file or file-prefix.
 */
public final class EffectiveFileNameConfig {
    private final String path;
    private final String prefix;
    private final String extension;
    private final String splitOnProperty;

    public EffectiveFileNameConfig(String path, String prefix, String extension, String splitOnProperty) {
        this.path = path;
        this.prefix = prefix;
        this.extension = extension;
        this.splitOnProperty = splitOnProperty;
    }

    public String getPath() {
        return path;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getExtension() {
        return extension;
    }

    public String getSplitOnProperty() {
        return splitOnProperty;
    }
}
