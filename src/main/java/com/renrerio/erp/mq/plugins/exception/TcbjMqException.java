/*
 * Unchecked exception thrown when a send record cannot be saved or a message has no handler; it
 * carries a message, a cause, or both.
 */
package com.renrerio.erp.mq.plugins.exception;

public class TcbjMqException extends RuntimeException {

    public TcbjMqException(String message) {
        super(message);
    }

    public TcbjMqException(Throwable cause) {
        super(cause);
    }

    public TcbjMqException(String message, Throwable cause) {
        super(message, cause);
    }
}
