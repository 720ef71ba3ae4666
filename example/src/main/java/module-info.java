/**
 * An example application: it does the host application's part for the logging module.
 */
module com.e1c.chassis.app.application {
    requires com.e1c.chassis.app.logging;
    requires com.e1c.chassis.app.config.spring.api;
    requires com.e1c.chassis.app.instance.api;
    requires com.e1c.chassis.app.lifecycle.api;
    requires com.e1c.chassis.app.logging.extension.api;
    requires com.e1c.chassis.config.yaml;

    opens com.e1c.chassis.app.application to spring.core, spring.beans, spring.context;

    uses com.e1c.chassis.app.logging.ILog;
}
