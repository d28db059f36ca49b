/*
 * Starts small contexts with ApplicationContextRunner, using only the Rabbit and Redis
 * auto-configurations plus EnableTcbjMqHandler, to check which beans switching on the library adds
 * and when an application bean takes a default's place. The last test builds its own runner
 * without the src-system property and expects start-up to fail.
 */
package com.renrerio.erp.mq.plugins.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.renrerio.erp.mq.plugins.annotation.EnableTcbjMqHandler;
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

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.bind.validation.BindValidationException;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class TcbjMqHandlerAutoConfigurationTest {

    /**
     * Shared by the first two tests; src-system is set because start-up fails without it.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RabbitAutoConfiguration.class, RedisAutoConfiguration.class))
            .withPropertyValues("tcbj.jxc.mq.config.src-system=TEST");

    @Configuration
    @EnableTcbjMqHandler
    static class Application {
    }

    /**
     * An anonymous subclass of the default DAO, so the bean is not exactly DefaulTcbjMqDaoImpl and
     * can be matched by identity with the bean named ownDao.
     */
    @Configuration
    static class OwnDao {
        @Bean
        ITcbjMqDao ownDao() {
            return new DefaulTcbjMqDaoImpl() {
            };
        }
    }

    @Test
    void switchingOnGivesEveryDefaultBean() {
        runner.withUserConfiguration(Application.class).run(context -> {
            assertThat(context).hasSingleBean(TcbjMqCommInterfaceContainer.class).hasSingleBean(TcbjMqHandleServiceContainer.class);
            // isExactlyInstanceOf checks that the library's own defaults are used, not subclasses
            // of them.
            assertThat(context.getBean(ITcbjMqDao.class)).isExactlyInstanceOf(DefaulTcbjMqDaoImpl.class);
            assertThat(context.getBean(ITcbjMqCacheInterface.class)).isExactlyInstanceOf(DefaultTcbjMqCacheInfaceImpl.class);
            assertThat(context.getBean(ITcbjMqCommInterface.class)).isExactlyInstanceOf(DefaultTcbjMqCommInterfaceImpl.class);
            assertThat(context.getBean(ITcbjMQHandleInterface.class)).isExactlyInstanceOf(DefaultTcbjMqHanleInterfaceImpl.class);
        });
    }

    @Test
    void applicationBeanReplacesTheDefault() {
        // getBean by type succeeds only when a single candidate remains, so the default DAO must
        // have backed off in favour of ownDao.
        runner.withUserConfiguration(OwnDao.class, Application.class).run(context ->
                assertThat(context.getBean(ITcbjMqDao.class)).isSameAs(context.getBean("ownDao")));
    }

    @Test
    void missingSrcSystemStopsStartUp() {
        // A fresh runner without src-system: binding validation fails and the context never
        // starts.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RabbitAutoConfiguration.class, RedisAutoConfiguration.class))
                .withUserConfiguration(Application.class)
                .run(context -> assertThat(context).getFailure().hasRootCauseInstanceOf(BindValidationException.class));
    }
}
