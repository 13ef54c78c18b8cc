/*
 * Wraps StringRedisTemplate for key checks, short-lived markers and locks, with every time in
 * seconds.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.server.service.RedisTemplateService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description redis 服务实现
 */
@Service
public class RedisTemplateServiceImpl implements RedisTemplateService {
    private static final Logger log = LoggerFactory.getLogger(RedisTemplateServiceImpl.class);

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Override
    public boolean get(String key){
      return stringRedisTemplate.hasKey(key);
    }

    @Override
    public void set(String key){
        // The key is stored as its own value and expires after 30 seconds, so get reports true
        // only within that window.
        stringRedisTemplate.opsForValue().set(key,key,30L, TimeUnit.SECONDS);
    }

    @Override
    public boolean del(String key){
      return stringRedisTemplate.delete(key);
    }

    @Override
    public Long getTime(String key){
        // Remaining time to live of the key in seconds, as Redis reports it.
        return stringRedisTemplate.getExpire(key,TimeUnit.SECONDS);
    }

    @Override
    public boolean addLock(String key, String value, long time) {
        // setIfAbsent writes only when the key is missing. A true result means this caller took
        // the lock, which then expires after time seconds.
        return stringRedisTemplate.opsForValue().setIfAbsent(key, value, time, TimeUnit.SECONDS);
    }

    @Override
    public boolean hasKey(String key) {
        return stringRedisTemplate.hasKey(key);
    }
}
