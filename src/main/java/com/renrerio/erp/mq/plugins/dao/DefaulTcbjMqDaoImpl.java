/*
 * Placeholder ITcbjMqDao that logs each record as JSON and keeps nothing.
 */
package com.renrerio.erp.mq.plugins.dao;

import com.alibaba.fastjson.JSON;
import com.renrerio.erp.mq.plugins.dto.MqRecordSendRecDto;
import com.renrerio.erp.mq.plugins.exception.TcbjDaoException;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqHanleInterfaceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认提供的持久化数据库接口，这里只是做一个打印
 */
public class DefaulTcbjMqDaoImpl implements ITcbjMqDao {

    private static Logger logger = LoggerFactory.getLogger(DefaultTcbjMqHanleInterfaceImpl.class);

    @Override
    public boolean saveRecord(MqRecordSendRecDto dto) throws TcbjDaoException {
        logger.info("mq消息持久化对象->{}", JSON.toJSONString(dto));
        // Reports success regardless of content, so callers never see a save failure from this
        // implementation.
        return true;
    }

    @Override
    public MqRecordSendRecDto getRecord(String key, String type) throws TcbjDaoException {
        // Nothing is stored, so every lookup finds no record.
        return null;
    }
}
