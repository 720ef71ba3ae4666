/**
 * Stand-in for the logging configuration module: the beans that logging.yml is read into.
 * Their ByteSize values come from the gears module, which this module passes on.
 */
module com.e1c.chassis.app.logging.config {
    requires transitive com.e1c.chassis.gears;
    requires com.fasterxml.jackson.annotation;

    exports com.e1c.chassis.app.logging.config;
    opens com.e1c.chassis.app.logging.config to com.fasterxml.jackson.databind;
}
