/*
 * Unchecked exception declared by record-saving calls such as saveRecvMqMsg; it carries a message,
 * a cause, or both.
 */
package com.renrerio.erp.mq.plugins.exception;

public class TcbjDaoException extends RuntimeException {

    public TcbjDaoException(String message) {
        super(message);
    }

    public TcbjDaoException(Throwable cause) {
        super(cause);
    }

    public TcbjDaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
