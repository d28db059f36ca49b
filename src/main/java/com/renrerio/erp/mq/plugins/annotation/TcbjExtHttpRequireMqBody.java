/*
 * Runtime marker giving the name under which TcbjMqCommInterfaceContainer registers an
 * ITcbjMqCommInterface bean.
 */
package com.renrerio.erp.mq.plugins.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface TcbjExtHttpRequireMqBody {

    // Resolved against the Environment first, so ${...} placeholders are allowed.
    String value();
}
