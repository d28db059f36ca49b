/*
 * Maps names to ITcbjMqCommInterface beans marked with TcbjExtHttpRequireMqBody. Spring calls init
 * with those beans to fill the map, and getCommonQuery then looks a name up, falling back to a
 * fresh DefaultTcbjMqCommInterfaceImpl.
 */
package com.renrerio.erp.mq.plugins.beans;

import com.renrerio.erp.mq.plugins.annotation.TcbjExtHttpRequireMqBody;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqCommInterfaceImpl;
import com.renrerio.erp.mq.plugins.inf.ITcbjMqCommInterface;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

/**
 * 一个容器，用于存储mq基础能力接口实现
 */
public class TcbjMqCommInterfaceContainer {

    private final Map<String, ITcbjMqCommInterface> configComponentMap = new HashMap<>();

    /**
     * 开始将用户实现存入容器中
     */
    @Autowired(required = false)
    private synchronized void init(ITcbjMqCommInterface[] configComponents, Environment environment) {
        for (ITcbjMqCommInterface configComponent : configComponents) {
            TcbjExtHttpRequireMqBody info =
                    AnnotationUtils.getAnnotation(configComponent.getClass(), TcbjExtHttpRequireMqBody.class);
            if (info != null) {
                // The annotation value is resolved first, so "${a.b}" registers under that
                // property's value; if two beans resolve to one name, the later one in the array
                // wins.
                configComponentMap.put(environment.resolvePlaceholders(info.value()), configComponent);
            }
        }
    }

    public ITcbjMqCommInterface getCommonQuery(String apiName) {
        // A null or unregistered name gets a new default instance on each call, never stored in
        // the map.
        return configComponentMap.get(apiName) == null ? new DefaultTcbjMqCommInterfaceImpl() : configComponentMap.get(apiName);
    }
}
