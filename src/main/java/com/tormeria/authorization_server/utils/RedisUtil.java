/*
 * A Spring bean over StringRedisTemplate's value operations: set stores a string that expires
 * after the given time, get reads it back (null once gone or never set), and del removes the key.
 */
package com.tormeria.authorization_server.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

	@Autowired
	private StringRedisTemplate redisTemplate;

	public void set(String key, String value, long time, TimeUnit unit) {
		redisTemplate.opsForValue().set(key, value, time, unit);
	}

	public Object get(String key) {
		return redisTemplate.opsForValue().get(key);
	}

	public Boolean del(String key) {
		return redisTemplate.delete(key);
	}
}
