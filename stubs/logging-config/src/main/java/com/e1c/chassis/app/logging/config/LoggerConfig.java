package com.e1c.chassis.app.logging.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a logger of logging.yml; ROOT names the root logger.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LoggerConfig {
    private String name;
    private LevelConfig level = new LevelConfig("info");
    private boolean useParentHandlers = true;
    private List<HandlerConfig> handlers = new ArrayList<>();

    public String getName() {
        return name;
    }

    public LevelConfig getLevel() {
        return level;
    }

    public boolean isUseParentHandlers() {
        return useParentHandlers;
    }

    public List<HandlerConfig> getHandlerConfigs() {
        return handlers;
    }
}
