package com.renrerio.erp.mq.plugins.inf;

/**
 * Handler for received messages; its answer decides whether a failed message is delivered again.
 */
public interface IMqHandleService {

    /**
     * 自定义接收处理逻辑
     * @param body
     */
    void onMessage(String body) throws Exception;

    /**
     * 发生异常后是否需要重新投递
     * @param errMsg
     * @param body
     * @return
     */
    boolean needRetryWhenError(String errMsg, String body);

}
