/*
 * Translates a parsed LoggingConfig into a LoggingSpec: each handler config becomes a console or
 * file handler spec, and each logger config becomes a LoggerSpec that names its handlers.
 * Config-side enums are carried over by constant name or literal, and level names become
 * java.util.logging levels. The configured root logger name is replaced by the empty name JUL uses
 * for its root. Rejected input throws out of the stream pipelines, so no partial spec is returned.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.AbstractHandlerSpec;
import com.e1c.chassis.app.logging.ConsoleHandlerSpec;
import com.e1c.chassis.app.logging.DateFormat;
import com.e1c.chassis.app.logging.FileHandlerSpec;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.LogException;
import com.e1c.chassis.app.logging.LogLevel;
import com.e1c.chassis.app.logging.LoggerSpec;
import com.e1c.chassis.app.logging.LoggingSpec;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;
import com.e1c.chassis.app.logging.config.ConsoleHandlerConfig;
import com.e1c.chassis.app.logging.config.EffectiveFileNameConfig;
import com.e1c.chassis.app.logging.config.EffectiveRotationConfig;
import com.e1c.chassis.app.logging.config.FileHandlerConfig;
import com.e1c.chassis.app.logging.config.HandlerConfig;
import com.e1c.chassis.app.logging.config.LoggerConfig;
import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.chassis.app.logging.config.RecordFormatConfig;
import com.e1c.chassis.gears.base.GearsStrings;

import java.nio.file.FileSystems;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Maps logging configuration to logging specification.
 */
public final class LoggingSpecMapper {

    /**
     * Attribute names used only in attributeHasInvalidValue messages.
     */
    private static final String LEVEL = "level";

    private static final String TYPE = "type";

    /**
     * Name the config uses for the root logger; buildLoggerSpec maps it to the empty string, and
     * Log maps it back for messages.
     */
    public static final String ROOT_LOGGER_NAME = "ROOT";

    /**
     * Converts logging config bean to logging specification.
     *
     * @param loggingConfig logging config bean
     * @return logging specification
     */
    @Nonnull
    public static LoggingSpec toLoggingSpec(LoggingConfig loggingConfig) {
        // Logger specs refer to handlers by name only, and nothing here checks that those names
        // exist among these handler specs.
        List<AbstractHandlerSpec> handlerSpecs =
                loggingConfig.getHandlerConfigs().stream()
                        .map(LoggingSpecMapper::buildHandlerSpec)
                        .collect(Collectors.toList());
        List<LoggerSpec> loggerSpecs = loggingConfig.getLoggerConfigs()
                .stream()
                .map(LoggingSpecMapper::buildLoggerSpec)
                .collect(Collectors.toList());

        return LoggingSpec.builder()
                .addAllHandlerSpecs(handlerSpecs)
                .addAllLoggerSpecs(loggerSpecs)
                .build();
    }

    private LoggingSpecMapper() {
    }

    private static LoggerSpec buildLoggerSpec(LoggerConfig loggerConfig)
            throws LogException {
        String name = loggerConfig.getName();
        // Only an exact, case-sensitive ROOT matches; for example, ROOT with level debug yields a
        // LoggerSpec named "" with Level.FINE.
        if (ROOT_LOGGER_NAME.equals(name)) {
            name = "";
        }
        Level level = toJulLevel(loggerConfig.getLevel().getName());
        boolean useParentHandlers = loggerConfig.isUseParentHandlers();
        List<String> handlers = loggerConfig.getHandlerConfigs().stream().map(
                handlerConfig -> handlerConfig.getName()).collect(
                Collectors.toList());
        return new LoggerSpec(name, level, useParentHandlers, handlers);
    }

    private static AbstractHandlerSpec buildHandlerSpec(HandlerConfig config) {
        // Dispatch is on the runtime config class; any other HandlerConfig subtype is reported
        // with its Class object as the invalid type value.
        if (config instanceof ConsoleHandlerConfig) {
            return buildConsoleHandlerSpec((ConsoleHandlerConfig) config);
        } else if (config instanceof FileHandlerConfig) {
            return buildFileHandlerSpec((FileHandlerConfig) config);
        }
        throw new LogException(
                IMessagesList.Messages.attributeHasInvalidValue(TYPE,
                        config.getClass()));
    }

    private static AbstractHandlerSpec buildFileHandlerSpec(
            FileHandlerConfig config) {
        String name = config.getName();
        Level level = toJulLevel(config.getLevel().getName());

        // Enum.valueOf needs the literal to equal a Format constant name exactly, otherwise it
        // throws IllegalArgumentException.
        Format format = Format.valueOf(config.getFormat().getLiteral());
        String encoding = config.getEncoding();

        // Null and empty both count as absent, so an empty file value alongside a prefix passes
        // this check.
        if (!GearsStrings.isNullOrEmpty(config.getFile()) && !GearsStrings.isNullOrEmpty(
                config.getFilePrefix())) {
            throw new LogException(
                    IMessagesList.Messages.bothFileAndFilePrefixPresent(name));
        }

        // The separator depends on the platform, for example / on Unix-like systems and \ on
        // Windows, so a name accepted on one may be rejected on another.
        String separator = FileSystems.getDefault().getSeparator();
        if (name.contains(separator)) {
            throw new LogException(
                    IMessagesList.Messages.fileHandlerNameContainsSeparator(
                            name, separator));
        }
        // Path, prefix and extension come from the effective config, not from the raw file and
        // file-prefix values checked above.
        EffectiveFileNameConfig fileNameConfig =
                config.getEffectiveFileNameConfig();
        FileNameSpec file = new FileNameSpec(fileNameConfig.getPath(),
                fileNameConfig.getPrefix(), fileNameConfig.getExtension(),
                fileNameConfig.getSplitOnProperty());

        int queueCapacity = config.getQueueCapacity();

        EffectiveRotationConfig rotationConfig =
                config.getEffectiveRotationConfig();
        // Period is matched by constant name; RotationSpec throws IllegalArgumentException for a
        // files count below 1 or a file size of zero.
        RotationSpec rotation = new RotationSpec(
                RotationPeriod.valueOf(rotationConfig.getPeriod().name()),
                rotationConfig.getFilesCount(), rotationConfig.getFileSize());

        RecordFormatSpec recordFormatSpec =
                toRecordFormatSpec(config.getRecordFormat());

        return new FileHandlerSpec(name, level, format, encoding, file,
                queueCapacity, rotation, recordFormatSpec);
    }

    private static AbstractHandlerSpec buildConsoleHandlerSpec(
            ConsoleHandlerConfig config) {
        return new ConsoleHandlerSpec(config.getName(),
                toJulLevel(config.getLevel().getName()),
                Format.valueOf(config.getFormat().getLiteral()),
                config.getEncoding(), toRecordFormatSpec(
                config.getRecordFormat()));
    }

    /**
     * Returns null for a missing record format; date format and log level are each optional and
     * stay null independently, and both are converted by constant name.
     */
    @Nullable
    private static RecordFormatSpec toRecordFormatSpec(
            @Nullable RecordFormatConfig config) {
        if (config == null) {
            return null;
        }
        DateFormat dateFormat = config.getDateFormat() == null ?
                null :
                DateFormat.valueOf(config.getDateFormat().name());
        LogLevel logLevel = config.getLogLevel() == null ?
                null :
                LogLevel.valueOf(config.getLogLevel().name());
        return new RecordFormatSpec(dateFormat, logLevel,
                config.getSkipLoggerNamePrefix(), config.getDetailFormat());
    }

    private static Level toJulLevel(String levelName) throws LogException {
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "info" becomes
        // INFO even under a Turkish locale.
        String upperCaseLevelName = levelName.toUpperCase(Locale.ROOT);
        // Five names map onto JUL levels, for example trace to FINEST and warn to WARNING;
        // anything else, including JUL names such as FINE or OFF, throws LogException quoting the
        // name as given.
        switch (upperCaseLevelName) {
        case "TRACE":
            return Level.FINEST;
        case "DEBUG":
            return Level.FINE;
        case "INFO":
            return Level.INFO;
        case "WARN":
            return Level.WARNING;
        case "ERROR":
            return Level.SEVERE;
        default:
            throw new LogException(
                    IMessagesList.Messages.attributeHasInvalidValue(LEVEL,
                            levelName));
        }
    }
}
