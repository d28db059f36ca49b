/*
 * Redis-backed ITcbjMqCacheInterface over a StringRedisTemplate: values are stored as strings with
 * an expiry, read back raw, and deleted by key. Every Redis error is logged as a warning and
 * swallowed, so callers see null from get and false from delete instead of an exception.
 */
package com.renrerio.erp.mq.plugins.cache;

import com.alibaba.fastjson.JSON;
import com.renrerio.erp.mq.plugins.impl.DefaultTcbjMqHanleInterfaceImpl;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.ObjectUtils;

public class DefaultTcbjMqCacheInfaceImpl implements ITcbjMqCacheInterface {

    private static Logger logger = LoggerFactory.getLogger(DefaultTcbjMqHanleInterfaceImpl.class);

    private StringRedisTemplate stringRedisTemplate;

    public DefaultTcbjMqCacheInfaceImpl(StringRedisTemplate redisTemplate) {
        this.stringRedisTemplate = redisTemplate;
    }

    @Override
    public void set(String key, Object val,  Long cacheTime , TimeUnit unit) {
        try {
            if (val instanceof String) {
                // When cacheTime is null the default 1000*60*60*24*30 = 2,592,000,000 is used in
                // the caller's unit; the l suffix keeps it a long, since as an int it would
                // overflow past 2,147,483,647.
                stringRedisTemplate.opsForValue().set(
                        key,
                        (String) val,
                        ObjectUtils.isEmpty(cacheTime) ? 1000 * 60 * 60 * 24 * 30l : cacheTime,
                        unit);
            } else {
                // Other objects are stored as fastjson text, with cacheTime passed through
                // unchanged.
                stringRedisTemplate.opsForValue().set(
                        key, JSON.toJSONString(val),
                        cacheTime,
                        unit);
            }
        } catch (Exception e) {
            logger.warn("mq消息缓存失败，key->{}, val->{}", key, val instanceof String ? val : JSON.toJSON(val), e);
        }
    }

    @Override
    public String get(String key) {
        String result = null;
        try {
            result = stringRedisTemplate.opsForValue().get(key);
        } catch (Exception e) {
            logger.warn("查询mq消息提缓存redis失败，key->{}",key, e);
        }
        return result;
    }

    @Override
    public boolean delete(String key) {
        boolean ret = false;
        try {
            ret = stringRedisTemplate.delete(key);
        } catch (Exception e) {
            logger.warn("mq消息删除缓存redis异常，key->{}",key,e);
        }
        return ret;
    }
}
