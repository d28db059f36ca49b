/*
 * Storage contract for MQ records: save one, or fetch one by key and type; both may throw
 * TcbjDaoException.
 */
package com.renrerio.erp.mq.plugins.dao;

import com.renrerio.erp.mq.plugins.dto.MqRecordSendRecDto;
import com.renrerio.erp.mq.plugins.exception.TcbjDaoException;

/**
 * mq数据存储接口
 */
public interface ITcbjMqDao {

    boolean saveRecord(MqRecordSendRecDto mqRecordSendRecDto) throws TcbjDaoException;

    MqRecordSendRecDto getRecord(String key ,  String type) throws TcbjDaoException;
}
