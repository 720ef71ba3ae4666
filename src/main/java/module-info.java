/**
 * Declares the logging module: its dependencies, which packages it exports or opens, and that it
 * both provides ILog through LogProvider and looks ILog up as a service.
 */
module com.e1c.chassis.app.logging {
    //region Requires
    requires transitive com.e1c.annotations;
    requires com.e1c.chassis.app.logging.config;
    requires com.e1c.chassis.app.jmx.mbean.api;
    requires com.e1c.chassis.app.config.spring.api;
    requires com.e1c.chassis.app.autoconfigure;
    requires com.e1c.chassis.app.instance.api;
    requires com.e1c.chassis.app.lifecycle.api;
    requires com.e1c.chassis.app.logging.extension.api;
    requires com.e1c.chassis.config.yaml;
    requires com.e1c.g5i18n;

    // Transitive, so modules that read this one also read the Spring modules.
    requires transitive spring.beans;
    requires transitive spring.context;
    requires transitive spring.core;

    requires java.logging;
    requires com.fasterxml.jackson.core;
    requires java.management;
    requires org.slf4j;
    //endregion

    exports com.e1c.chassis.app.logging to
            com.e1c.chassis.app.application;
    // The main logging package is exported only to the application module, while this watch
    // package is exported to all modules.
    exports com.e1c.chassis.app.logging.watch;

    // These internal packages are opened for deep reflection to Spring, the i18n module and, for
    // some of them, the lifecycle module, without being exported.
    opens com.e1c.chassis.app.logging.internal to spring.context, spring.beans, spring.core, com.e1c.g5i18n,
        com.e1c.chassis.app.lifecycle;
    opens com.e1c.chassis.app.logging.internal.handler to spring.context, spring.beans, spring.core, com.e1c.g5i18n;
    opens com.e1c.chassis.app.logging.internal.logger to com.e1c.g5i18n;
    opens com.e1c.chassis.app.logging.internal.watch to spring.context, spring.beans, spring.core, com.e1c.g5i18n,
        com.e1c.chassis.app.lifecycle;

    uses com.e1c.chassis.app.logging.ILog;

    provides com.e1c.chassis.app.logging.ILog with
        com.e1c.chassis.app.logging.internal.LogProvider;
}
