/*
 * Message directions. The ordinal of SEND, written as the text "1", marks sent records, so the
 * order of the constants matters.
 */
package com.renrerio.erp.mq.plugins.enums;

public enum MqTypeEnum {

    RECEIVE,
    SEND,
}
