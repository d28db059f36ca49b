/*
 * Throws TcbjMqException with the given message whenever a checked condition is false.
 */
package com.renrerio.erp.mq.plugins.utils;

import com.renrerio.erp.mq.plugins.exception.TcbjMqException;

public class MqAssert {
    public static void isTrue(boolean someTest, String errorMsg){
        if (!someTest){
            throw new TcbjMqException(errorMsg);
        }
    }
}
