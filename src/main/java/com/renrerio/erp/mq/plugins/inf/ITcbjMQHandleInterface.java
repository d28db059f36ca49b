package com.renrerio.erp.mq.plugins.inf;

import com.renrerio.erp.mq.plugins.dto.MqRecordSendRecDto;
import com.renrerio.erp.mq.plugins.dto.TcbjMqRequireDTO;
import com.renrerio.erp.mq.plugins.enums.SrcSystemEnum;
import com.renrerio.erp.mq.plugins.exception.TcbjDaoException;
import com.renrerio.erp.mq.plugins.exception.TcbjMqException;

import org.springframework.amqp.core.MessagePostProcessor;

/**
 * Sending, cached message bodies and received-record storage behind one contract; every operation
 * reports failure through TcbjMqException.
 */
public interface ITcbjMQHandleInterface {
    /**
     * Two %s slots; String.format(KEY_FORMAT, "A", "k1") gives "A:mq:cacheBody:k1".
     */
    String KEY_FORMAT = "%s:mq:cacheBody:%s";


    /**
     * 发送MQ消息
     *
     * @param exchange   消息路由标识
     * @param routingKey 消息路由key
     * @param method     处理方法标识
     * @param body       消息体
     * @param origin     是否随消息发送原始报文，否则报文存入缓存
     */
    void send(String exchange, String routingKey, String method, Object body, Boolean origin) throws TcbjMqException;


    /**
     * 发送MQ消息
     *
     * @param exchange   消息路由标识
     * @param routingKey 消息路由key
     * @param method     处理方法标识
     * @param body       消息体
     */
    void send(String exchange, String routingKey, String method, Object body) throws TcbjMqException;

    /**
     * 获取 消息内容
     *
     * @param cacheKey   key
     * @param srcSystem  通过 srcSystem 控制
     * @param commImp    命令实现类
     * @return 消息内容
     */
    String getBody(String cacheKey, SrcSystemEnum srcSystem, ITcbjMqCommInterface commImp) throws TcbjMqException;

    /**
     * 获取缓存消息
     *
     * @param cacheKey  cacheKey
     * @param srcSystem 通过srcSystem控制
     * @return 缓存消息
     */
    String getCacheBody(String cacheKey, SrcSystemEnum srcSystem) throws TcbjMqException;

    /**
     * 获取 消息内容
     *
     * @param cacheKey key
     * @return 消息内容
     */
    String getBody(String cacheKey) throws TcbjMqException;


    /**
     * 删除缓存消息
     *
     * @param cacheKey  cacheKey
     * @param srcSystem 通过srcSystem控制
     */
    boolean deleteCacheBody(String cacheKey, SrcSystemEnum srcSystem) throws TcbjMqException;

    /**
     * 保存数据
     *
     * @param recordDto recordDto
     */
    boolean saveRecvMqMsg(MqRecordSendRecDto recordDto) throws TcbjDaoException;

    /**
     * 发送延迟消息,可以做重试用
     *
     * @param exchange
     * @param routingKey
     * @param method
     * @param body
     * @param delayTime
     * @param origin
     */
    void sendDelayMessage(String exchange, String routingKey, String method, Object body, String delayTime, Boolean origin) throws TcbjMqException;

    /**
     * Like send with origin, but the MessagePostProcessor may change the outgoing message, such
     * as its properties, before it is sent.
     */
    void sendByMessage(String exchange, String routingKey, String method, Object body, Boolean origin, MessagePostProcessor messagePostProcessor) throws TcbjMqException;


    /**
     * Takes the routing data from the DTO instead of separate key and body arguments.
     */
    void send(String exchange, String routingKey, TcbjMqRequireDTO requireDTO, MessagePostProcessor messagePostProcessor) throws TcbjMqException;


    void send(String exchange, String routingKey, TcbjMqRequireDTO requireDTO) throws TcbjMqException;


    /**
     * This overload and the Boolean origin one differ only in the last parameter type, so a
     * literal null there is ambiguous and will not compile.
     */
    void send(String exchange, String routingKey, String method, Object body, String orderId) throws TcbjMqException;

    /**
     * The extra origin flag is the only difference from the five-argument orderId overload.
     */
    void send(String exchange, String routingKey, String method, Object body, Boolean origin, String orderId) throws TcbjMqException;


}
