/*
 * Shared constant: the message header key carrying an order id.
 */
package com.renrerio.erp.mq.plugins.contants;

public interface Constants {

    /**
     * head 参数
     */
    String MQ_HEADER_ORDER_ID_KEY = "Mq-Header-OrderId-Key";
}
