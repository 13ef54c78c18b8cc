package com.tormeria.aggregation.payment.server.service;

/**
 * RedisTemplate分布式服务
 * 
 */
public interface RedisTemplateService { 
    /**
     * Redis中获取
     * @param code
     * @return
     */
    boolean get(String code);
    /**
     * Redis中存储
     * @param code
     */
    void set(String code);
    
    /**
     * Redis中删除
     * @param code
     * @return
     */
    boolean del(String code);
    
    /**
     * 获取过期时间
     * @param key
     * @return
     */
    Long getTime(String key);
    
    /**
     * 加入锁
     * @param key
     * @param value
     * @param expireTime
     * @return
     */
    boolean addLock(String key, String value, long expireTime);
    
    /**
     * Redis是否存在key
     * @param key
     * @return
     */
    boolean hasKey(String key);
}
