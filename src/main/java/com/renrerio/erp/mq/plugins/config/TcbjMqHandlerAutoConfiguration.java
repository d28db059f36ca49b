/*
 * Spring configuration imported by EnableTcbjMqHandler that supplies the plugin's default beans
 * and binds TcbjMqProperties. Each bean is conditional on no bean of its type already existing, so
 * a user's own DAO, cache, comm interface, handler or container replaces the default. The handler
 * bean is built from the DAO, cache, a RabbitTemplate and the properties, so the context must
 * provide a RabbitTemplate.
 */
package com.renrerio.erp.mq.plugins.config;

import com.renrerio.erp.mq.plugins.beans.TcbjMqCommInterfaceContainer;
import com.renrerio.erp.mq.plugins.beans.TcbjMqHandleServiceContainer;
import com.renrerio.erp.mq.plugins.cache.DefaultTcbjMqCacheInfaceImpl;
import com.renrerio.erp.mq.plugins.cache.ITcbjMqCacheInterface;
import com.renrerio.erp.mq.plugins.dao.DefaulTcbjMqDaoImpl;
import com.renrerio.erp.mq.plugins.dao.ITcbjMqDao;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqCommInterfaceImpl;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqHanleInterfaceImpl;
import com.renrerio.erp.mq.plugins.inf.ITcbjMQHandleInterface;
import com.renrerio.erp.mq.plugins.inf.ITcbjMqCommInterface;
import com.renrerio.erp.mq.plugins.properties.TcbjMqProperties;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * mq消息插件自动配置，各项均可被用户自定义的Bean替换
 */
@Configuration
@EnableConfigurationProperties({TcbjMqProperties.class})
public class TcbjMqHandlerAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ITcbjMqDao tcbjMqDao() {
        // The default DAO only logs records and stores nothing.
        return new DefaulTcbjMqDaoImpl();
    }

    /**
     * 默认使用redis进行数据缓存
     */
    @Bean
    @ConditionalOnMissingBean
    public ITcbjMqCacheInterface tcbjMqCacheInterface(StringRedisTemplate stringRedisTemplate) {
        // Needs a StringRedisTemplate in the context unless another ITcbjMqCacheInterface bean is
        // defined.
        return new DefaultTcbjMqCacheInfaceImpl(stringRedisTemplate);
    }

    /**
     * mq基础能力接口实现逻辑
     */
    @Bean
    @ConditionalOnMissingBean
    public ITcbjMqCommInterface tcbjMqCommInterface() {
        return new DefaultTcbjMqCommInterfaceImpl();
    }

    /**
     * 只负责将上面用户实现的bean注入到基础接口实现中来进行落实
     */
    @Bean
    @ConditionalOnMissingBean
    public ITcbjMQHandleInterface tcbjMQHandleInterface(
            ITcbjMqDao tcbjMqDao,
            ITcbjMqCacheInterface tcbjMqCacheInterface,
            RabbitTemplate rabbitTemplate,
            TcbjMqProperties tcbjMqProperties
    ) {
        // Whichever DAO and cache beans won above, default or user-defined, are the ones injected
        // here.
        return new DefaultTcbjMqHanleInterfaceImpl(tcbjMqDao, tcbjMqCacheInterface, rabbitTemplate, tcbjMqProperties);
    }

    /**
     * 存储外部扩展基础接口，如果设置了Bean，那么从这里读取，并且注意使用注解
     * {@link com.renrerio.erp.mq.plugins.annotation.TcbjExtHttpRequireMqBody} 来标注
     */
    @Bean
    @ConditionalOnMissingBean
    public TcbjMqCommInterfaceContainer tcbjMqCommInterfaceContainer() {
        // Created empty; Spring then runs its autowired init, which registers annotated
        // ITcbjMqCommInterface beans.
        return new TcbjMqCommInterfaceContainer();
    }

    /**
     * 存储mq消费端处理服务，使用注解
     * {@link com.renrerio.erp.mq.plugins.annotation.TcbjMqHandleMethod} 来标注
     */
    @Bean
    @ConditionalOnMissingBean
    public TcbjMqHandleServiceContainer tcbjMqHandleServiceContainer() {
        // Likewise filled by its autowired init with IMqHandleService beans annotated with
        // TcbjMqHandleMethod.
        return new TcbjMqHandleServiceContainer();
    }
}
