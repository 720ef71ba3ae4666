/**
 * Stand-in for the API of the application's Spring configuration checks.
 */
module com.e1c.chassis.app.config.spring.api {
    exports com.e1c.chassis.app.config.spring.api;
}
