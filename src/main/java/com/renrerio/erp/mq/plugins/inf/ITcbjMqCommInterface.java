/*
 * Declares a single lookup that turns a tag key string into a body.
 */
package com.renrerio.erp.mq.plugins.inf;

public interface ITcbjMqCommInterface {

    String getBody(String tagKeyJson);
}
