/*
 * Cache contract for MQ message data: timed set, string get, and delete reporting success.
 */
package com.renrerio.erp.mq.plugins.cache;

import java.util.concurrent.TimeUnit;

/**
 * mq缓存接口
 */
public interface ITcbjMqCacheInterface {

    void set(String key,Object val ,Long cacheTime ,TimeUnit unit);

    String get(String key);

    boolean delete(String key);
}
