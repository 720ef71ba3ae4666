/**
 * Stand-in for the gears utility module: the helpers the logging module and its configuration
 * beans call.
 */
module com.e1c.chassis.gears {
    exports com.e1c.chassis.gears.base;
    exports com.e1c.chassis.gears.bytesize;
    exports com.e1c.chassis.gears.concurrent;
    exports com.e1c.chassis.gears.io;
}
