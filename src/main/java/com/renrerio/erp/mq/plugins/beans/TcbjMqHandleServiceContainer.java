/*
 * Maps names to IMqHandleService beans marked with TcbjMqHandleMethod. Spring calls init with
 * those beans to fill the map; getCommonQuery looks a name up and falls back to a fresh
 * DefaultTcbjMqHandleServiceImpl.
 */
package com.renrerio.erp.mq.plugins.beans;

import com.renrerio.erp.mq.plugins.annotation.TcbjMqHandleMethod;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqHandleServiceImpl;
import com.renrerio.erp.mq.plugins.inf.IMqHandleService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

/**
 * 一个容器，用于存储处理服务
 */
public class TcbjMqHandleServiceContainer {

    private final Map<String, IMqHandleService> configComponentMap = new HashMap<>();

    /**
     * 开始将用户实现存入容器中
     */
    @Autowired(required = false)
    private synchronized void init(IMqHandleService[] configComponents, Environment environment) {
        for (IMqHandleService configComponent : configComponents) {
            TcbjMqHandleMethod info = AnnotationUtils.getAnnotation(configComponent.getClass(), TcbjMqHandleMethod.class);
            if (info != null) {
                // Placeholders in the annotation value are resolved first; if two beans resolve to
                // one name, the later one in the array replaces the earlier.
                configComponentMap.put(environment.resolvePlaceholders(info.value()), configComponent);
            }
        }
    }

    public IMqHandleService getCommonQuery(String apiName) {
        // A null or unregistered name gets a new default instance each time.
        return configComponentMap.get(apiName) == null ? new DefaultTcbjMqHandleServiceImpl() : configComponentMap.get(apiName);
    }
}
