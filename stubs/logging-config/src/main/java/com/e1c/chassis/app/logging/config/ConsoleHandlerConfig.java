package com.e1c.chassis.app.logging.config;

/**
 * Stand-in: a handler of type console.
 */
public class ConsoleHandlerConfig extends HandlerConfig {
}
