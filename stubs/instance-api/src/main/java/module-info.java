/**
 * Stand-in for the application instance API.
 */
module com.e1c.chassis.app.instance.api {
    exports com.e1c.chassis.app.instance.api;
}
