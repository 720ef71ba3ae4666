package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: a level as written in logging.yml (trace, debug, info, warn or error in any case);
 * the logging module checks it.
 */
public final class LevelConfig {
    private final String name;

    public LevelConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
