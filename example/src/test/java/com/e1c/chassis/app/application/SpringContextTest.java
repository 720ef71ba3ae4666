/*
 * Starts one context for the whole class through ExampleApplication.start. It uses a console-only
 * logging.yml and command-line properties that include Spring Boot logging switches. It checks the
 * beans the logging module exposes and what its configuration validator reports for those
 * properties.
 */
package com.e1c.chassis.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.config.spring.api.IConfigurationValidator;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.config.IConfigurator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.SimpleCommandLinePropertySource;
import org.springframework.core.env.StandardEnvironment;

class SpringContextTest {
    @TempDir
    static Path root;

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws IOException {
        Files.writeString(Files.createDirectories(root.resolve("config")).resolve("logging.yml"),
            "handlers:\n  - name: console\n    type: console\n");
        // --debug and --trace carry no value. server.port is not a logging property and is
        // expected to pass validation.
        context = ExampleApplication.start(root,
            "--logging.config=x", "--debug", "--trace", "--logging.level.root=DEBUG", "--server.port=1");
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void exposesTheLogAndTheLoggingConfigurator() {
        // The chassis.Log bean must be the very ILog instance that ServiceLoader returns, the one
        // start configured.
        assertSame(ServiceLoader.load(ILog.class).findFirst().orElseThrow(), context.getBean("chassis.Log"));
        IConfigurator<?> configurator = context.getBean("chassis.LoggingConfigurator", IConfigurator.class);
        // BeanWrapperImpl reads nested properties; handlerConfigs[0].name is the first handler's
        // name from logging.yml.
        assertEquals("console", new BeanWrapperImpl(configurator.getConfig()).getPropertyValue("handlerConfigs[0].name"));
    }

    @Test
    void reportsSpringLoggingProperties() {
        Map<String, String> errors = ExampleApplication.validate(context);

        // Two entries: one for logging.config, and one whose key joins debug, trace and
        // logging.level.root with ", ". Their order in that key is not checked, because it is
        // split into a set.
        assertEquals(2, errors.size(), errors.toString());
        assertEquals(Set.of("debug", "trace", "logging.level.root"), errors.keySet().stream()
            .filter(key -> !key.equals("logging.config"))
            .flatMap(key -> Arrays.stream(key.split(", ")))
            .collect(HashSet::new, Set::add, Set::addAll));
        assertTrue(errors.get("logging.config").contains("\"logging.config\" must be removed"));

        StandardEnvironment other = new StandardEnvironment();
        // Names that merely start with "debug", such as debugger, are not flagged, and server.port
        // is not either, so the result is empty.
        other.getPropertySources().addFirst(new SimpleCommandLinePropertySource("--server.port=1", "--debugger=on"));
        IConfigurationValidator validator = context.getBean(IConfigurationValidator.class);
        assertEquals(Map.of(), validator.validateConfiguration(new EnvironmentConfigurationReader(other)));
    }
}
