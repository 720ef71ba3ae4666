/**
 * Stand-in for the application's Spring auto-configuration module.
 */
module com.e1c.chassis.app.autoconfigure {
    requires transitive spring.context;
    requires spring.core;

    exports com.e1c.chassis.app.autoconfigure;
}
