package com.e1c.chassis.app.logging.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Stand-in: a handler of logging.yml, chosen by its type key, console or file. A handler with no
 * type or another one is read as this base class. A logger's handler list names handlers, and
 * each name is read as this class too.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = HandlerConfig.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = ConsoleHandlerConfig.class, name = "console"),
    @JsonSubTypes.Type(value = FileHandlerConfig.class, name = "file")
})
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class HandlerConfig {
    private String name;
    private LevelConfig level = new LevelConfig("info");
    private FormatConfig format = FormatConfig.SIMPLE;
    private String encoding;
    private RecordFormatConfig recordFormat;

    public HandlerConfig() {
    }

    public HandlerConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public LevelConfig getLevel() {
        return level;
    }

    public FormatConfig getFormat() {
        return format;
    }

    public String getEncoding() {
        return encoding;
    }

    public RecordFormatConfig getRecordFormat() {
        return recordFormat;
    }
}
