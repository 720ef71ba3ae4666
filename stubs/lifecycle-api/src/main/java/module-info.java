/**
 * Stand-in for the application lifecycle API.
 */
module com.e1c.chassis.app.lifecycle.api {
    requires transitive org.slf4j;

    exports com.e1c.chassis.app.lifecycle.api;
}
