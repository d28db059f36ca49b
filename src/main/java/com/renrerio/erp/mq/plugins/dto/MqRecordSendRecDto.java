/*
 * Carries one persisted MQ message record as a plain mutable bean that an ITcbjMqDao saves and
 * looks up. In the plugin test, a sent message's record is found by its messageId plus type "1",
 * and a received one is stored with whatever type it is given.
 */
package com.renrerio.erp.mq.plugins.dto;

/**
 * mq消息持久化记录
 */
public class MqRecordSendRecDto {

    /**
     * Together with type, forms the key the DAO looks records up by; for sent messages it equals
     * both the AMQP message id and the message key.
     */
    private String messageId;
    private String exchange;
    private String routeKey;
    /**
     * Full body as a string; an object body is kept as its JSON text, so a map with id 7 becomes
     * {"id":7}.
     */
    private String body;
    private String srcSystem;
    /**
     * Equals the message key in the test, which is the last part of the Redis key
     * srcSystem:mq:cacheBody:key.
     */
    private String cacheKey;
    private Long timestamp;
    private String type;
    private String method;
    private String orderId;
    private String url;

    public MqRecordSendRecDto() {
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getExchange() {
        return this.exchange;
    }

    public String getRouteKey() {
        return this.routeKey;
    }

    public String getBody() {
        return this.body;
    }

    public String getSrcSystem() {
        return this.srcSystem;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public String getType() {
        return this.type;
    }

    public String getMethod() {
        return this.method;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSrcSystem(String srcSystem) {
        this.srcSystem = srcSystem;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
