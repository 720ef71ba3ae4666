package com.e1c.chassis.app.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AliasFor;

/**
 * Stand-in: a Spring configuration of a module, found by component scanning; the value is its
 * bean name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Configuration
public @interface ChassisSpringConfiguration {
    @AliasFor(annotation = Configuration.class)
    String value();
}
