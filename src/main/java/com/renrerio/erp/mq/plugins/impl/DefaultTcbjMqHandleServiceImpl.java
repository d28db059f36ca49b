/*
 * Handler that rejects every message: onMessage throws TcbjMqException quoting the body, and
 * needRetryWhenError always returns false, so it never asks for a retry.
 */
package com.renrerio.erp.mq.plugins.impl;

import com.renrerio.erp.mq.plugins.exception.TcbjMqException;
import com.renrerio.erp.mq.plugins.inf.IMqHandleService;

public class DefaultTcbjMqHandleServiceImpl implements IMqHandleService {
    @Override
    public void onMessage(String body) {
        throw new TcbjMqException("没有对应实现，请检查配置！报文-> [" + body + "]");
    }

    @Override
    public boolean needRetryWhenError(String errMsg, String body) {
        return false;
    }
}
