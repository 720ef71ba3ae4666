/**
 * Stand-in for the logging extension API: the record types the formatters treat apart.
 */
module com.e1c.chassis.app.logging.extension.api {
    requires transitive java.logging;

    exports com.e1c.chassis.app.logging.extension.api;
}
