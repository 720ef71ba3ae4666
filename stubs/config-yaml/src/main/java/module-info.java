/**
 * Stand-in for the configuration module: reads {@code <folder>/<name>.yml} into a bean with
 * Jackson's YAML format.
 */
module com.e1c.chassis.config.yaml {
    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.dataformat.yaml;

    exports com.e1c.chassis.config;
    exports com.e1c.chassis.config.yaml;
}
