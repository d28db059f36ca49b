/*
 * Describes one outgoing message; the plugin test shows that sending is refused with a
 * TcbjMqException naming the field when method, content or origin is null.
 */
package com.renrerio.erp.mq.plugins.dto;

/**
 * mq消息报文，序列化后作为消息体发送；origin为false时content不随消息发送
 */
public class TcbjMqRequireDTO {

    /**
     * Becomes the AMQP message id and the record's messageId; when left null, sending still
     * assigns a key.
     */
    private String messageKey;
    private String method;
    private String content;
    /**
     * True puts content in the published message; false leaves content out, and the body is then
     * kept in the cache and the record instead.
     */
    private Boolean origin;
    private String srcSystem;
    private String orderId;

    public TcbjMqRequireDTO() {
    }

    public String getMessageKey() {
        return this.messageKey;
    }

    public String getMethod() {
        return this.method;
    }

    public String getContent() {
        return this.content;
    }

    public Boolean getOrigin() {
        return this.origin;
    }

    public String getSrcSystem() {
        return this.srcSystem;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrigin(Boolean origin) {
        this.origin = origin;
    }

    public void setSrcSystem(String srcSystem) {
        this.srcSystem = srcSystem;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
