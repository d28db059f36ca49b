package com.renrerio.erp.mq.plugins.annotation;

import com.renrerio.erp.mq.plugins.config.TcbjMqHandlerAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用Mq插件配置
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Import(TcbjMqHandlerAutoConfiguration.class)
public @interface EnableTcbjMqHandler {
}
