/*
 * A command-line host that configures java.util.logging through LogConfigurator, starts a Spring
 * context around the logging module, then sends each line of standard input to a JUL logger. main
 * calls start, then validate. If any validation error comes back, it prints the errors to standard
 * error, closes the context and exits with status 1. Otherwise it prints a notice after each
 * logging reload and logs input lines until end of input. It then closes the context, so the
 * module's @Deactivate methods run.
 */
package com.e1c.chassis.app.application;

import com.e1c.chassis.app.config.spring.api.IConfigurationValidator;
import com.e1c.chassis.app.instance.api.IInstance;
import com.e1c.chassis.app.lifecycle.api.Activate;
import com.e1c.chassis.app.lifecycle.api.Deactivate;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LogConfigurator;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;
import com.e1c.chassis.app.logging.watch.ILogUpdateSubscriber;
import com.e1c.chassis.config.IConfiguratorFactory;
import com.e1c.chassis.config.yaml.YamlConfiguratorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.InitDestroyAnnotationBeanPostProcessor;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.SimpleCommandLinePropertySource;

/**
 * Starts logging the way the host application does, then logs the lines of standard input.
 * Arguments: the instance root (its config folder holds logging.yml), then --name=value
 * application properties. Each input line is {@code <logger> <LEVEL> [@key=value ...] <message>},
 * with a java.util.logging level name and MDC properties.
 */
public final class ExampleApplication {
    private ExampleApplication() {
    }

    public static void main(String[] args) throws IOException {
        // args[0], the instance root, is required; an empty array fails here. The remaining
        // arguments become --name=value properties.
        AnnotationConfigApplicationContext context =
            start(Path.of(args[0]).toAbsolutePath(), Arrays.copyOfRange(args, 1, args.length));
        Map<String, String> errors = validate(context);
        if (!errors.isEmpty()) {
            errors.values().forEach(System.err::println);
            // Closing before System.exit lets the context's @Deactivate methods run before the JVM
            // stops.
            context.close();
            System.exit(1);
        }
        context.getBean(ILogUpdateSubscriber.class)
            .registerHandler(() -> System.out.println("Logging configuration reloaded."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            log(line);
        }
        // Reached at end of input; ShutdownTest expects every record logged before this point to
        // be in the log file once the process exits.
        context.close();
    }

    /**
     * Configures logging from the instance's logging.yml and starts the Spring context that scans
     * the logging module, running its @Activate and @Deactivate methods.
     */
    static AnnotationConfigApplicationContext start(Path root, String... properties) {
        Path config = root.resolve("config");
        // The tests' logging.yml files refer to ${instance.root}, so the property is set before
        // LogConfigurator reads the file.
        System.setProperty("instance.root", root.toString());
        // Uses the first ILog service provider; orElseThrow throws NoSuchElementException when
        // none is found.
        new LogConfigurator().configure(ServiceLoader.load(ILog.class).findFirst().orElseThrow(), config);

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives the command-line properties precedence over the environment's
        // system-property and environment-variable sources.
        context.getEnvironment().getPropertySources().addFirst(new SimpleCommandLinePropertySource(properties));
        context.registerBean(IInstance.class, () -> new IInstance() {
            @Override
            public Path getRootDirectory() {
                return root;
            }

            @Override
            public Path getConfigDirectory() {
                return config;
            }
        });
        context.registerBean(IConfiguratorFactory.class, () -> new YamlConfiguratorFactory(config));
        // Makes Spring call @Activate methods after a bean's initialization and @Deactivate
        // methods on destruction. It must be registered before refresh so the scanned beans get
        // it.
        InitDestroyAnnotationBeanPostProcessor lifecycle = new InitDestroyAnnotationBeanPostProcessor();
        lifecycle.setInitAnnotationType(Activate.class);
        lifecycle.setDestroyAnnotationType(Deactivate.class);
        context.getBeanFactory().addBeanPostProcessor(lifecycle);
        context.scan("com.e1c.chassis.app.logging");
        // refresh creates the singleton beans, which runs their @Activate methods.
        context.refresh();
        return context;
    }

    /**
     * @return the errors of every configuration validator of the context, keyed by property
     */
    static Map<String, String> validate(AnnotationConfigApplicationContext context) {
        // Validators see the same environment the context was started with, including the
        // command-line properties.
        EnvironmentConfigurationReader reader = new EnvironmentConfigurationReader(context.getEnvironment());
        Map<String, String> errors = new LinkedHashMap<>();
        for (IConfigurationValidator validator : context.getBeansOfType(IConfigurationValidator.class).values()) {
            // Maps are merged in bean order; if two validators report the same key, the later
            // message replaces the earlier one. The LinkedHashMap keeps the print order.
            errors.putAll(validator.validateConfiguration(reader));
        }
        return errors;
    }

    private static void log(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            return;
        }
        Map<String, String> mdc = new HashMap<>();
        int first = 2;
        // MDC tokens are taken only straight after the level. A token such as "@x" with no '='
        // stops the scan and begins the message, and "@k=" gives an empty value.
        for (; first < words.length && words[first].matches("@[^=]+=.*"); first++) {
            // indexOf finds the first '=', so "@a=b=c" gives key a and value "b=c".
            int equals = words[first].indexOf('=');
            mdc.put(words[first].substring(1, equals), words[first].substring(equals + 1));
        }
        // Words are joined with single spaces, so runs of whitespace in the message collapse; with
        // no words left the message is empty.
        String message = String.join(" ", Arrays.asList(words).subList(first, words.length));
        ChassisRecord record = new ChassisRecord(Level.parse(words[1]), message, Thread.currentThread().getName(), mdc);
        // Logger.log(LogRecord) does not fill in the logger name, so it is set here; the logger
        // still filters the record by its level.
        record.setLoggerName(words[0]);
        Logger.getLogger(words[0]).log(record);
    }
}
