package com.e1c.chassis.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.config.spring.api.IConfigurationValidator;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.SimpleCommandLinePropertySource;
import org.springframework.core.env.StandardEnvironment;

class ValidatorTest {
    @TempDir
    Path root;

    @Test
    void reportsSpringLoggingProperties() {
        try (AnnotationConfigApplicationContext context = ExampleApplication.start(root,
            "--logging.config=x", "--debug", "--trace", "--logging.level.root=DEBUG", "--server.port=1")) {
            Map<String, String> errors = ExampleApplication.validate(context);

            assertEquals(2, errors.size(), errors.toString());
            assertEquals(Set.of("logging.config", "debug", "trace", "logging.level.root"), errors.keySet().stream()
                .filter(key -> !key.equals("logging.config"))
                .flatMap(key -> Arrays.stream(key.split(", ")))
                .collect(HashSet::new, Set::add, Set::addAll));
            assertTrue(errors.get("logging.config").contains("\"logging.config\" must be removed"));

            StandardEnvironment other = new StandardEnvironment();
            other.getPropertySources().addFirst(new SimpleCommandLinePropertySource("--server.port=1", "--debugger=on"));
            IConfigurationValidator validator = context.getBean(IConfigurationValidator.class);
            assertEquals(Map.of(), validator.validateConfiguration(new EnvironmentConfigurationReader(other)));
        }
    }
}
