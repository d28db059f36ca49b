/*
 * Runtime marker giving the name under which TcbjMqHandleServiceContainer registers an
 * IMqHandleService bean.
 */
package com.renrerio.erp.mq.plugins.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mq消费端方法注解
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface TcbjMqHandleMethod {

    // Resolved against the Environment before registration, so ${...} placeholders are allowed.
    String value();
}
