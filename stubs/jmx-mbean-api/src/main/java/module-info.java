/**
 * Stand-in for the JMX MBean API; the logging module requires it but uses none of it.
 */
module com.e1c.chassis.app.jmx.mbean.api {
}
