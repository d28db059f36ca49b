/*
 * Body lookup that finds nothing: getBody always returns null, so callers move on to their other
 * sources.
 */
package com.renrerio.erp.mq.plugins.impl;

import com.renrerio.erp.mq.plugins.inf.ITcbjMqCommInterface;

public class DefaultTcbjMqCommInterfaceImpl implements ITcbjMqCommInterface {

    @Override
    public String getBody(String key) {
        return null;
    }
}
