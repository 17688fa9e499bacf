/*
 * Holds one shared, lazily created map of HTTP request headers, seeded with a charset header.
 */
package com.core.module.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p/>
 * Package: com.core.module.http
 * <p/>
 * Description: http网络请求头基类,所有请求共用同一个请求头对象,重复添加将会进行替换！
 * <br>CoreHttpVolley会把会话Cookie放入此对象,之后的请求继续带上它
 */
public class BaseHeader {
	private static BaseHeader mInstance = null;
	/**
	 * A ConcurrentHashMap, so adds and reads from different request threads need no extra locking;
	 * it rejects null keys and values, so add with a null throws.
	 */
	private Map<String, String> headers = new ConcurrentHashMap<String, String>();

	/**
	 * 单例的实例化
	 * @return
	 */
	public static BaseHeader getInstance() {
		if (mInstance == null) {
			synchronized (BaseHeader.class) {
				if (mInstance == null) {
					mInstance = new BaseHeader();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 私有的构造函数
	 */
	private BaseHeader() {
		headers.put("Accept-Charset", "utf-8");
	}

	/**
	 * getHeaders
	 * @return 共用的请求头
	 */
	public Map<String, String> getHeaders() {
		// Returns the live map, not a copy, so changes made through it affect every later request.
		return headers;
	}

	/**
	 * add
	 * @param key
	 * @param value
	 */
	public void add(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public String toString() {
		return headers.toString();
	}
}
