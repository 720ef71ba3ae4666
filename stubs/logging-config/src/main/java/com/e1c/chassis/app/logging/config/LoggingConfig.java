package com.e1c.chassis.app.logging.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the whole of logging.yml, with the keys handlers and loggers. A new bean has none.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LoggingConfig {
    private List<HandlerConfig> handlers = new ArrayList<>();
    private List<LoggerConfig> loggers = new ArrayList<>();

    public List<HandlerConfig> getHandlerConfigs() {
        return handlers;
    }

    public List<LoggerConfig> getLoggerConfigs() {
        return loggers;
    }
}
