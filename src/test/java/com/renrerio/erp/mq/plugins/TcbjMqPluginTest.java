/*
 * Drives the library end to end through ITcbjMQHandleInterface: each send is read back from a real
 * queue with RabbitTemplate, then checked against the record kept by RecordingDao and the body key
 * written to Redis. The nested configuration supplies its own DAO, handle service and comm
 * interface, registered under the key orders through property placeholders, so the containers and
 * the getBody paths can be checked against known answers. reset runs before every test, so each
 * one starts with an empty queue, no records and a DAO that accepts saves.
 */
package com.renrerio.erp.mq.plugins;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.erp.mq.plugins.annotation.EnableTcbjMqHandler;
import com.renrerio.erp.mq.plugins.annotation.TcbjExtHttpRequireMqBody;
import com.renrerio.erp.mq.plugins.annotation.TcbjMqHandleMethod;
import com.renrerio.erp.mq.plugins.beans.TcbjMqCommInterfaceContainer;
import com.renrerio.erp.mq.plugins.beans.TcbjMqHandleServiceContainer;
import com.renrerio.erp.mq.plugins.cache.DefaultTcbjMqCacheInfaceImpl;
import com.renrerio.erp.mq.plugins.cache.ITcbjMqCacheInterface;
import com.renrerio.erp.mq.plugins.dao.ITcbjMqDao;
import com.renrerio.erp.mq.plugins.dto.MqRecordSendRecDto;
import com.renrerio.erp.mq.plugins.dto.TcbjMqRequireDTO;
import com.renrerio.erp.mq.plugins.enums.SrcSystemEnum;
import com.renrerio.erp.mq.plugins.exception.TcbjMqException;
import com.renrerio.erp.mq.plugins.inf.IMqHandleService;
import com.renrerio.erp.mq.plugins.inf.ITcbjMQHandleInterface;
import com.renrerio.erp.mq.plugins.inf.ITcbjMqCommInterface;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The library's jobs in an application context switched on with EnableTcbjMqHandler, against the
 * local Redis and RabbitMQ.
 */
@SpringBootTest(classes = TcbjMqPluginTest.Application.class, properties = {
        "tcbj.jxc.mq.config.src-system=TEST",
        "tcbj.jxc.mq.config.cache-time=60000",
        "tcbj.jxc.mq.config.system-url-mapping.orders=http://erp/orders",
        "test.handle-key=orders",
        "test.comm-key=orders"})
class TcbjMqPluginTest {

    // Published to through the default exchange (empty name), which routes by queue name, so this
    // is also the routing key the records keep.
    static final String QUEUE = "tcbj.mq.plugin.test";

    @Configuration
    @EnableAutoConfiguration
    @EnableTcbjMqHandler
    static class Application {

        @Configuration
        static class Beans {
            /**
             * Non-durable queue declared by the context, giving the tests a target to publish to
             * and receive from.
             */
            @Bean
            Queue testQueue() {
                return new Queue(QUEUE, false);
            }

            /**
             * Declared as an ITcbjMqDao, so the library saves into it instead of its default DAO,
             * and tests can read the records directly.
             */
            @Bean
            RecordingDao recordingDao() {
                return new RecordingDao();
            }

            @Bean
            OrdersHandleService ordersHandleService() {
                return new OrdersHandleService();
            }

            @Bean
            OrdersCommInterface ordersCommInterface() {
                return new OrdersCommInterface();
            }
        }
    }

    /** Keeps the saved records, as an application's own ITcbjMqDao would. */
    static class RecordingDao implements ITcbjMqDao {
        /**
         * Keyed by messageId and type joined with a slash, e.g. r-1/0, so a sent record and a
         * received record with the same id stay apart.
         */
        final Map<String, MqRecordSendRecDto> records = new HashMap<>();
        /**
         * Returned from every save; a test sets it to false so the library treats the save as
         * failed.
         */
        boolean answer = true;

        @Override
        public boolean saveRecord(MqRecordSendRecDto dto) {
            records.put(dto.getMessageId() + "/" + dto.getType(), dto);
            return answer;
        }

        @Override
        public MqRecordSendRecDto getRecord(String key, String type) {
            return records.get(key + "/" + type);
        }
    }

    // The placeholder resolves to orders, so the container finds this bean under that key.
    @TcbjMqHandleMethod("${test.handle-key}")
    static class OrdersHandleService implements IMqHandleService {
        @Override
        public void onMessage(String body) {
        }

        @Override
        public boolean needRetryWhenError(String errMsg, String body) {
            return true;
        }
    }

    // Registered under orders through test.comm-key; its fixed answer shows when getBody took the
    // body from the comm interface.
    @TcbjExtHttpRequireMqBody("${test.comm-key}")
    static class OrdersCommInterface implements ITcbjMqCommInterface {
        @Override
        public String getBody(String tagKeyJson) {
            return "body from comm";
        }
    }

    @Autowired
    ITcbjMQHandleInterface mq;
    @Autowired
    RecordingDao dao;
    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    ITcbjMqCacheInterface cache;
    @Autowired
    TcbjMqHandleServiceContainer handleServiceContainer;
    @Autowired
    TcbjMqCommInterfaceContainer commInterfaceContainer;

    // Purges the queue so receive only sees this test's messages, and undoes DAO changes;
    // resetting answer matters after unsavedRecordIsNotPublished sets it to false.
    @BeforeEach
    void reset(@Autowired AmqpAdmin amqpAdmin) {
        amqpAdmin.purgeQueue(QUEUE, false);
        dao.records.clear();
        dao.answer = true;
    }

    // Waits up to 5000 ms for one message and fails the test if none arrives.
    Message receive() {
        Message message = rabbitTemplate.receive(QUEUE, 5000);
        assertThat(message).isNotNull();
        return message;
    }

    static String text(Message message) {
        return new String(message.getBody(), StandardCharsets.UTF_8);
    }

    @Test
    void sendKeepsTheBodyOutOfTheMessage() {
        // The four-argument send leaves origin false, so only the key travels, while the map goes
        // to Redis and the record as JSON.
        mq.send("", QUEUE, "orders", Collections.singletonMap("id", 7));
        Message message = receive();
        JSONObject sent = JSON.parseObject(text(message));
        String key = sent.getString("messageKey");
        assertThat(sent).containsEntry("method", "orders").containsEntry("origin", false).doesNotContainKey("content");
        assertThat(message.getMessageProperties().getMessageId()).isEqualTo(key);

        // Sent records are stored with type "1".
        MqRecordSendRecDto record = dao.getRecord(key, "1");
        assertThat(record.getBody()).isEqualTo("{\"id\":7}");
        assertThat(record.getUrl()).isEqualTo("http://erp/orders");
        assertThat(record.getCacheKey()).isEqualTo(key);
        assertThat(record.getRouteKey()).isEqualTo(QUEUE);
        assertThat(record.getSrcSystem()).isEqualTo("TEST");
        // The key is the configured srcSystem, then mq:cacheBody:, then the message key; its TTL
        // comes from cache-time=60000, so it must lie between 1 and 60000 ms.
        assertThat(redis.opsForValue().get("TEST:mq:cacheBody:" + key)).isEqualTo("{\"id\":7}");
        assertThat(redis.getExpire("TEST:mq:cacheBody:" + key, TimeUnit.MILLISECONDS)).isBetween(1L, 60000L);
    }

    @Test
    void sendInlineCarriesTheContentAndCachesNothing() {
        // Passing true as origin puts the body into the content field, and no Redis key is written
        // for it.
        mq.send("", QUEUE, "orders", "inline", true);
        JSONObject sent = JSON.parseObject(text(receive()));
        assertThat(sent).containsEntry("content", "inline").containsEntry("origin", true);
        assertThat(redis.hasKey("TEST:mq:cacheBody:" + sent.getString("messageKey"))).isFalse();
    }

    @Test
    void sendWithOrderIdSetsTheHeaderAndTheRecord() {
        mq.send("", QUEUE, "orders", "b", "ORDER-1");
        Message message = receive();
        // The order id travels as the Mq-Header-OrderId-Key header and is also copied into the
        // saved record.
        assertThat((String) message.getMessageProperties().getHeader("Mq-Header-OrderId-Key")).isEqualTo("ORDER-1");
        assertThat(dao.getRecord(message.getMessageProperties().getMessageId(), "1").getOrderId()).isEqualTo("ORDER-1");
    }

    @Test
    void sendDelayMessageSetsTheExpiration() {
        mq.sendDelayMessage("", QUEUE, "orders", "b", "60000", false);
        // The delay is given as a millisecond string and arrives unchanged as the message's
        // expiration property.
        assertThat(receive().getMessageProperties().getExpiration()).isEqualTo("60000");
    }

    @Test
    void sendRequireDtoWithAndWithoutPostProcessor() {
        TcbjMqRequireDTO dto = new TcbjMqRequireDTO();
        dto.setMessageKey("key-1");
        dto.setMethod("orders");
        dto.setContent("c");
        dto.setOrigin(false);
        dto.setOrderId("ORDER-2");
        mq.send("", QUEUE, dto);
        // A preset message key becomes the message id, and the DTO's orderId reaches the record.
        assertThat(receive().getMessageProperties().getMessageId()).isEqualTo("key-1");
        assertThat(dao.getRecord("key-1", "1").getOrderId()).isEqualTo("ORDER-2");

        dto.setMessageKey(null);
        dto.setOrderId(null);
        dto.setContent("c");
        // The DTO now has no orderId, yet the record gets ORDER-3, so header changes made by the
        // post-processor reach the record.
        mq.send("", QUEUE, dto, message -> {
            message.getMessageProperties().setHeader("Mq-Header-OrderId-Key", "ORDER-3");
            return message;
        });
        Message message = receive();
        assertThat((String) message.getMessageProperties().getHeader("Mq-Header-OrderId-Key")).isEqualTo("ORDER-3");
        assertThat(dao.getRecord(message.getMessageProperties().getMessageId(), "1").getOrderId()).isEqualTo("ORDER-3");
    }

    @Test
    void getBodyFromTheCacheThenFromTheRecord() {
        mq.send("", QUEUE, "orders", "cached body");
        String text = text(receive());
        assertThat(mq.getBody(text)).isEqualTo("cached body");
        // Editing the stored record in place works because RecordingDao hands back the instance it
        // holds; once the cache key is deleted (null selects this service's own TEST prefix),
        // getBody must fall back to the record.
        dao.getRecord(JSON.parseObject(text).getString("messageKey"), "1").setBody("record body");
        assertThat(mq.deleteCacheBody(JSON.parseObject(text).getString("messageKey"), null)).isTrue();
        assertThat(mq.getBody(text)).isEqualTo("record body");
    }

    @Test
    void getBodyFromInlineContentCommInterfaceOrContentField() {
        mq.send("", QUEUE, "orders", "inline", true);
        String inline = text(receive());
        mq.send("", QUEUE, "orders", "cached");
        String cached = text(receive());
        ITcbjMqCommInterface comm = commInterfaceContainer.getCommonQuery("orders");

        // Inline content wins even though a comm interface is supplied.
        assertThat(mq.getBody(inline, SrcSystemEnum.JXC, comm)).isEqualTo("inline");
        // Without inline content, the orders comm interface supplies the body instead of the
        // cache.
        assertThat(mq.getBody(cached, SrcSystemEnum.JXC, comm)).isEqualTo("body from comm");
        // The default comm interface returns null, so the message's own content field is used.
        assertThat(mq.getBody("{\"origin\":false,\"content\":\"field\"}", SrcSystemEnum.JXC,
                commInterfaceContainer.getCommonQuery("unknown"))).isEqualTo("field");
        // With neither inline content nor a comm answer, the body sent earlier still comes back.
        assertThat(mq.getBody(cached, SrcSystemEnum.JXC, commInterfaceContainer.getCommonQuery("unknown"))).isEqualTo("cached");
        // With YXY given, the key is read under the YXY prefix rather than this service's TEST
        // prefix.
        redis.opsForValue().set("YXY:mq:cacheBody:y-1", "from YXY", 60, TimeUnit.SECONDS);
        assertThat(mq.getBody("{\"messageKey\":\"y-1\",\"origin\":false}", SrcSystemEnum.YXY,
                commInterfaceContainer.getCommonQuery("unknown"))).isEqualTo("from YXY");
    }

    @Test
    void cacheBodyIsReadAndDeletedAndReceivedRecordsAreSaved() {
        // Both keys end in k, so the srcSystem argument alone decides which value is read.
        redis.opsForValue().set("JXC:mq:cacheBody:k", "v");
        redis.opsForValue().set("TEST:mq:cacheBody:k", "own", 60, TimeUnit.SECONDS);
        assertThat(mq.getCacheBody("k", null)).isEqualTo("own");
        assertThat(mq.getCacheBody("k", SrcSystemEnum.JXC)).isEqualTo("v");
        assertThat(mq.deleteCacheBody("k", SrcSystemEnum.JXC)).isTrue();
        assertThat(mq.getCacheBody("k", SrcSystemEnum.JXC)).isNull();

        MqRecordSendRecDto received = new MqRecordSendRecDto();
        received.setMessageId("r-1");
        received.setType("0");
        // A received record is handed to the DAO as the same instance, type "0" included.
        assertThat(mq.saveRecvMqMsg(received)).isTrue();
        assertThat(dao.getRecord("r-1", "0")).isSameAs(received);
    }

    @Test
    void containersFindBeansByResolvedKeyAndFallBackToDefaults() throws Exception {
        assertThat(handleServiceContainer.getCommonQuery("orders")).isInstanceOf(OrdersHandleService.class);
        assertThat(commInterfaceContainer.getCommonQuery("orders")).isInstanceOf(OrdersCommInterface.class);

        // An unknown key yields a default service that refuses messages with a TcbjMqException and
        // never asks for a retry, and a default comm interface that returns null.
        IMqHandleService fallback = handleServiceContainer.getCommonQuery("unknown");
        assertThatThrownBy(() -> fallback.onMessage("b")).isInstanceOf(TcbjMqException.class);
        assertThat(fallback.needRetryWhenError("e", "b")).isFalse();
        assertThat(commInterfaceContainer.getCommonQuery("unknown").getBody("{}")).isNull();
    }

    @Test
    void incompleteDtoIsRefusedAndNothingIsPublished() {
        // Each pass leaves exactly one of the three required fields null, and the exception
        // message must name it.
        for (String missing : new String[]{"method", "content", "origin"}) {
            TcbjMqRequireDTO dto = new TcbjMqRequireDTO();
            dto.setMethod("method".equals(missing) ? null : "orders");
            dto.setContent("content".equals(missing) ? null : "c");
            dto.setOrigin("origin".equals(missing) ? null : false);
            assertThatThrownBy(() -> mq.send("", QUEUE, dto)).isInstanceOf(TcbjMqException.class).hasMessageContaining(missing);
        }
        // Nothing is queued and nothing is saved, so validation happens before both the save and
        // the publish.
        assertThat(rabbitTemplate.receive(QUEUE, 500)).isNull();
        assertThat(dao.records).isEmpty();
    }

    @Test
    void unsavedRecordIsNotPublished() {
        // A refused save becomes a TcbjMqException and nothing is published, so the save comes
        // before the publish.
        dao.answer = false;
        assertThatThrownBy(() -> mq.send("", QUEUE, "orders", "b")).isInstanceOf(TcbjMqException.class);
        assertThat(rabbitTemplate.receive(QUEUE, 500)).isNull();
    }

    @Test
    void cacheDefaultsTimeToLiveStoresObjectsAsJsonAndSwallowsRedisFailures() {
        // A null TTL gets a default above 2,500,000,000 ms, which is about 29 days.
        cache.set("TEST:cache:string", "s", null, TimeUnit.MILLISECONDS);
        assertThat(redis.getExpire("TEST:cache:string", TimeUnit.MILLISECONDS)).isGreaterThan(2_500_000_000L);
        // A non-string value is stored as its JSON text.
        cache.set("TEST:cache:object", Collections.singletonMap("a", 1), 60000L, TimeUnit.MILLISECONDS);
        assertThat(cache.get("TEST:cache:object")).isEqualTo("{\"a\":1}");

        // Points at port 1, where the test expects no Redis, so every command fails: set must not
        // throw, get gives null and delete gives false.
        LettuceConnectionFactory nowhere = new LettuceConnectionFactory(new RedisStandaloneConfiguration("localhost", 1));
        nowhere.afterPropertiesSet();
        ITcbjMqCacheInterface failing = new DefaultTcbjMqCacheInfaceImpl(new StringRedisTemplate(nowhere));
        failing.set("k", "v", 1000L, TimeUnit.MILLISECONDS);
        assertThat(failing.get("k")).isNull();
        assertThat(failing.delete("k")).isFalse();
        // Releases the connection factory built by hand, since the context does not manage it.
        nowhere.destroy();
    }
}
