/*
 * Reads values out of fastjson objects and arrays. When a lookup throws, it substitutes an empty
 * string, object or array.
 */
package com.core.module.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 针对JSON的操作
 */
public class JsonUtils {
	/**
	 * 从{@link JSONObject}转换成字符串
	 */
	public static String parserJSONObject(JSONObject json, String key) {
		String value = "";

		try {
			value = json.getString(key);
		} catch (Exception e) {
			return value;
		}
		// A missing key (null) and an empty string both come back as "".
		value = StringUtils.isEmpty(value) ? "" : value;
		return value;
	}

	/**
	 * 从{@link JSONArray}数组中取得相应的{@link JSONObject}
	 */
	public static JSONObject parserJSONObject(JSONArray json, int index) {
		JSONObject item;
		try {
			// An index out of range or a null array throws here, and the method returns a fresh
			// empty JSONObject.
			item = json.getJSONObject(index);
		} catch (Exception e) {
			item = new JSONObject();
		}

		return item;
	}

	/**
	 * 从json的item中解析出JSONArray
	 */
	public static JSONArray parserArray(JSONObject jsonItem, String rowName) {
		JSONArray jsonArr = null;
		try {
			jsonArr = jsonItem.getJSONArray(rowName);
		} catch (Exception e) {

		}

		// Covers both a thrown exception and an absent key, so the result is not null.
		if (jsonArr == null) {
			jsonArr = new JSONArray();
		}

		return jsonArr;
	}
}
