/*
 * Publishes messages through RabbitMQ with a stored send record, and recovers message bodies later
 * by key. Each send overload builds or takes a TcbjMqRequireDTO and ends in send(String, String,
 * TcbjMqRequireDTO, MessagePostProcessor). That method assigns a message id, caches the content
 * unless origin is true, saves a record, and then publishes. When origin is false, the published
 * message omits the content, so a receiver must fetch the content with getBody from the cache or
 * the saved record. Optional post-processors add an order-id header or a per-message expiry.
 */
package com.renrerio.erp.mq.plugins.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrerio.erp.mq.plugins.cache.ITcbjMqCacheInterface;
import com.renrerio.erp.mq.plugins.contants.Constants;
import com.renrerio.erp.mq.plugins.dao.ITcbjMqDao;
import com.renrerio.erp.mq.plugins.dto.MqRecordSendRecDto;
import com.renrerio.erp.mq.plugins.dto.TcbjMqRequireDTO;
import com.renrerio.erp.mq.plugins.enums.MqTypeEnum;
import com.renrerio.erp.mq.plugins.enums.SrcSystemEnum;
import com.renrerio.erp.mq.plugins.exception.TcbjDaoException;
import com.renrerio.erp.mq.plugins.exception.TcbjMqException;
import com.renrerio.erp.mq.plugins.inf.ITcbjMQHandleInterface;
import com.renrerio.erp.mq.plugins.inf.ITcbjMqCommInterface;
import com.renrerio.erp.mq.plugins.properties.TcbjMqProperties;
import com.renrerio.erp.mq.plugins.utils.MqAssert;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class DefaultTcbjMqHanleInterfaceImpl implements ITcbjMQHandleInterface {
    private static Logger logger = LoggerFactory.getLogger(DefaultTcbjMqHanleInterfaceImpl.class);

    /**
     * All four collaborators come from the constructor. The properties supply this system's
     * srcSystem name, the cache lifetime in milliseconds and the method-to-URL mapping.
     */
    private TcbjMqProperties tcbjMqProperties;
    private RabbitTemplate rabbitTemplate;
    private ITcbjMqDao tcbjMqDao;
    private ITcbjMqCacheInterface tcbjMqCacheInterface;

    public DefaultTcbjMqHanleInterfaceImpl(ITcbjMqDao tcbjMqDao, ITcbjMqCacheInterface tcbjMqCacheInterface, RabbitTemplate rabbitTemplate, TcbjMqProperties tcbjMqProperties) {
        this.tcbjMqProperties = tcbjMqProperties;
        this.rabbitTemplate = rabbitTemplate;
        this.tcbjMqDao = tcbjMqDao;
        this.tcbjMqCacheInterface = tcbjMqCacheInterface;
    }

    @Override
    public void send(String exchange, String routingKey, String method, Object body, Boolean origin) throws TcbjMqException {
        sendByMessage(exchange, routingKey, method, body, origin,null);
    }

    /**
     * Defaults origin to false, so the published message carries the key but not the content.
     */
    @Override
    public void send(String exchange, String routingKey, String method, Object body) throws TcbjMqException {
        send(exchange, routingKey, method, body, false);
    }

    /**
     * Expects key to be the JSON of a received TcbjMqRequireDTO. If its origin is true and its
     * content is non-empty, the content travelled inside the message and is returned with no
     * lookup. If parsing throws, for example because a missing origin cannot unbox, the error is
     * printed and the lookup chain below runs.
     */
    @Override
    public String getBody(String key, SrcSystemEnum srcSystemEnum, ITcbjMqCommInterface commInterface) throws TcbjMqException {
        try {
            TcbjMqRequireDTO requireDTO = JSON.parseObject(key, TcbjMqRequireDTO.class);
            if (requireDTO != null && requireDTO.getOrigin()) {
                if (!StringUtils.isEmpty(requireDTO.getContent())) {
                    return requireDTO.getContent();
                }
            }
        } catch (Exception e) {
            System.out.println("解析原始报文异常，跳过，使用远程接口方式调用！");
            e.printStackTrace();
        }
        // The comm interface is tried first; if it returns empty, the key's own "content" field is
        // used, then the body cached by srcSystemEnum, then the cache and record of getBody(key).
        String result = commInterface.getBody(key);
        if (StringUtils.isEmpty(result)) {
            result = getMqContent(key);
        }
        if (StringUtils.isEmpty(result)) {
            // Only this step uses srcSystemEnum, so a body cached by another system's sender is
            // found under that system's prefix.
            result = getCacheBody(JSON.parseObject(key).getString("messageKey"), srcSystemEnum);
        }
        if (StringUtils.isEmpty(result)) {
            result = getBody(key);
        }
        return result;
    }

    @Override
    public String getCacheBody(String key, SrcSystemEnum srcSystemEnum) throws TcbjMqException {
        // This key format must match the one used when sending, e.g. srcSystem "JXC" and key "abc"
        // give "JXC:mq:cacheBody:abc"; a null srcSystemEnum means this system.
        return tcbjMqCacheInterface.get(String.format(KEY_FORMAT, srcSystemEnum == null ? tcbjMqProperties.getSrcSystem() : srcSystemEnum.name(), key));
    }

    /**
     * Removes the entry that getCacheBody would read, using the same key format.
     */
    @Override
    public boolean deleteCacheBody(String key, SrcSystemEnum srcSystemEnum) throws TcbjMqException {
        return tcbjMqCacheInterface.delete(String.format(KEY_FORMAT, srcSystemEnum == null ? tcbjMqProperties.getSrcSystem() : srcSystemEnum.name(), key));
    }

    @Override
    public boolean saveRecvMqMsg(MqRecordSendRecDto dto) throws TcbjDaoException {
        return tcbjMqDao.saveRecord(dto);
    }

    /**
     * Returns the top-level "content" field of the JSON key, or null when it is absent.
     */
    String getMqContent(String key) {
        JSONObject jsonObject = JSONObject.parseObject(key);
        return jsonObject.getString("content");
    }

    /**
     * delayTime becomes the AMQP per-message expiration, a millisecond count as text; for example,
     * "60000" is one minute.
     */
    @Override
    public void sendDelayMessage(String exchange, String routingKey, String method, Object body, String delayTime, Boolean origin) throws TcbjMqException {
        MessagePostProcessor postProcessor = message -> {
            message.getMessageProperties().setExpiration(delayTime);
            return message;
        };
        sendByMessage(exchange, routingKey, method, body, origin, postProcessor);
    }

    /**
     * A String body is used unchanged and anything else is serialized to JSON: a map {a=1} gives
     * {"a":1}, and a null body becomes the text "null". messageKey is left unset so that send
     * generates the id.
     */
    @Override
    public void sendByMessage(String exchange, String routingKey, String method, Object body, Boolean origin, MessagePostProcessor messagePostProcessor) throws TcbjMqException{
        TcbjMqRequireDTO requireDTO = new TcbjMqRequireDTO();
        String strJsonBody = body instanceof String ? (String) body : JSON.toJSONString(body);
        requireDTO.setContent(strJsonBody);
        requireDTO.setMethod(method);
        requireDTO.setOrigin(origin);
        requireDTO.setSrcSystem(tcbjMqProperties.getSrcSystem());
        send(exchange, routingKey, requireDTO, messagePostProcessor);
    }

    /**
     * The id is the given one or a new dashless UUID of 32 hex digits. The body is the DTO's JSON
     * in the platform charset. The post-processor runs here, so send can read the order-id header
     * from the result.
     */
    Message createMessage(TcbjMqRequireDTO requireDTO, String messageId,MessagePostProcessor messagePostProcessor) {
        MessageProperties messageProperties = new MessageProperties();
        messageProperties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
        messageProperties.setMessageId(StringUtils.isEmpty(messageId) ? UUID.randomUUID().toString().replaceAll("-", "") : messageId);
        Message sendMessage = new Message(JSON.toJSONString(requireDTO).getBytes(), messageProperties);
        if (messagePostProcessor != null) {
            sendMessage = messagePostProcessor.postProcessMessage(sendMessage);
        }
        return sendMessage;
    }

    /**
     * Looks up a body sent by this system. Both {"messageKey":"m1"} and the bare m1 resolve to m1,
     * because parsing m1 throws, the error is printed, and messageKey stays null. The cache is
     * tried first, then the database record; the result is null if neither has a body.
     */
    @Override
    public String getBody(String cacheKey) throws TcbjMqException {
        String messageKey = null;
        try {
            JSONObject jsonObject = JSON.parseObject(cacheKey);
            messageKey = jsonObject.getString("messageKey");
        } catch (Exception e) {
            e.printStackTrace();
        }

        messageKey = StringUtils.isEmpty(messageKey) ? cacheKey : messageKey;

        //先从缓存中尝试取出
        String content = tcbjMqCacheInterface.get(String.format(KEY_FORMAT, tcbjMqProperties.getSrcSystem(), messageKey));
        if (!StringUtils.isEmpty(content)) {
            return content;
        }
        //从数据库中尝试取出
        MqRecordSendRecDto record = tcbjMqDao.getRecord(messageKey, ""+MqTypeEnum.SEND.ordinal());
        if (!ObjectUtils.isEmpty(record) && !StringUtils.isEmpty(record.getBody())) {
            return record.getBody();
        }
        return null;
    }

    /**
     * Order matters. The content is cached and copied into the record before it is cleared from
     * the DTO, and the record is saved before publishing. A failed save therefore publishes
     * nothing and throws.
     */
    @Override
    public void send(String exchange, String routingKey, TcbjMqRequireDTO requireDTO, MessagePostProcessor messagePostProcessor) throws TcbjMqException {
        vaildMqRequireDTO(requireDTO);
        // A caller-supplied messageKey is reused, so resending the same DTO keeps its id and its
        // cache key.
        String messageId = ObjectUtils.isEmpty(requireDTO.getMessageKey()) ? UUID.randomUUID().toString().replaceAll("-", "") : requireDTO.getMessageKey();
        requireDTO.setMessageKey(messageId);
        // Only non-origin content is cached, since it will not travel in the message; the entry
        // lives for cacheTime milliseconds.
        if (ObjectUtils.isEmpty(requireDTO.getOrigin()) || !requireDTO.getOrigin()) {
            tcbjMqCacheInterface.set(String.format(KEY_FORMAT, tcbjMqProperties.getSrcSystem(), messageId), requireDTO.getContent(), tcbjMqProperties.getCacheTime(), TimeUnit.MILLISECONDS);
        }
        MqRecordSendRecDto mqDto = new MqRecordSendRecDto();
        mqDto.setBody(requireDTO.getContent());
        mqDto.setExchange(exchange);
        mqDto.setMessageId(messageId);
        mqDto.setRouteKey(routingKey);
        mqDto.setSrcSystem(StringUtils.isEmpty(requireDTO.getSrcSystem()) ? tcbjMqProperties.getSrcSystem() : requireDTO.getSrcSystem());
        mqDto.setCacheKey(mqDto.getMessageId());
        mqDto.setTimestamp(System.currentTimeMillis());
        mqDto.setType("" + MqTypeEnum.SEND.ordinal());
        mqDto.setMethod(requireDTO.getMethod());
        // Validation already required origin to be non-null, so this unboxing cannot fail.
        if (!requireDTO.getOrigin()) {
            requireDTO.setContent(null);
        }
        Message sendMessage = createMessage(requireDTO, messageId,messagePostProcessor);
        // The order id comes from the DTO, else from the header a post-processor set in
        // createMessage, else null.
        mqDto.setOrderId(StringUtils.isEmpty(requireDTO.getOrderId()) ? (ObjectUtils.isEmpty(sendMessage) ? null:sendMessage.getMessageProperties().getHeader(Constants.MQ_HEADER_ORDER_ID_KEY)) : requireDTO.getOrderId());
        mqDto.setUrl(tcbjMqProperties.getSystemUrlMapping() == null ? null : tcbjMqProperties.getSystemUrlMapping().get(requireDTO.getMethod()));
        if (tcbjMqDao.saveRecord(mqDto)) {
            // convertAndSend passes a Message through unconverted and applies the post-processor
            // again. The processors in this class only set a header or an expiration, so the
            // second run changes nothing.
            if (!ObjectUtils.isEmpty(messagePostProcessor)) {
                rabbitTemplate.convertAndSend(exchange, routingKey, sendMessage,messagePostProcessor);
            } else {
                rabbitTemplate.send(exchange, routingKey, sendMessage);
            }
        } else {
            logger.error("持久化mq发送消息失败，mqDto->{}", mqDto);
            throw new TcbjMqException("持久化mq发送消息失败");
        }
    }

    /**
     * Validation runs here and again in the delegated send.
     */
    @Override
    public void send(String exchange, String routingKey, TcbjMqRequireDTO requireDTO) throws TcbjMqException {
        vaildMqRequireDTO(requireDTO);
        send(exchange, routingKey, requireDTO, null);
    }

    /**
     * origin is fixed at false, and orderId goes into a header that send copies into the record.
     */
    @Override
    public void send(String exchange, String routingKey, String method, Object body, String orderId) throws TcbjMqException {
        MessagePostProcessor messagePostProcessor = message -> {
            message.getMessageProperties().setHeader(Constants.MQ_HEADER_ORDER_ID_KEY, orderId);
            return message;
        };
        sendByMessage(exchange, routingKey, method, body, false,messagePostProcessor);
    }

    @Override
    public void send(String exchange, String routingKey, String method, Object body, Boolean origin, String orderId) throws TcbjMqException {
        MessagePostProcessor messagePostProcessor = message -> {
            message.getMessageProperties().setHeader(Constants.MQ_HEADER_ORDER_ID_KEY, orderId);
            return message;
        };
        sendByMessage(exchange, routingKey, method, body, origin,messagePostProcessor);
    }

    /**
     * A DTO passes only with a non-empty method and content and a non-null origin. Empty content
     * "" fails, but a null body has already become "null" in sendByMessage and passes.
     */
    private void vaildMqRequireDTO(TcbjMqRequireDTO requireDTO) throws TcbjMqException {
        MqAssert.isTrue(!ObjectUtils.isEmpty(requireDTO), "requireDTO参数不能为空");
        MqAssert.isTrue(!StringUtils.isEmpty(requireDTO.getMethod()), "requireDTO.method参数不能为空");
        MqAssert.isTrue(!StringUtils.isEmpty(requireDTO.getContent()), "requireDTO.content参数不能为空");
        MqAssert.isTrue(!ObjectUtils.isEmpty(requireDTO.getOrigin()), "requireDTO.origin参数不能为空");
    }
}
