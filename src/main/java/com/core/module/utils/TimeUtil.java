/*
 * Renders a count of seconds as Chinese day, hour, minute and second text, leaving out the parts
 * that are zero.
 */
package com.core.module.utils;

/**
 * 时间工具类
 */
public class TimeUtil {
	public static String formatTime(Long time) {
		/** 秒 */
		Integer ss = 1;
		/** 分 */
		Integer mi = ss * 60;
		/** 小时 */
		Integer hh = mi * 60;
		/** 天 */
		Integer dd = hh * 24;

		// For example, 90061 is 1 day, 1 hour, 1 minute and 1 second, giving "1天1小时1分1秒"; 0 gives
		// an empty string.
		Long day = time / dd;
		Long hour = (time - day * dd) / hh;
		Long minute = (time - day * dd - hour * hh) / mi;
		Long second = (time - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = time - day * dd - hour * hh - minute * mi - second
				* ss;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		if (second > 0) {
			sb.append(second + "秒");
		}
		if (milliSecond > 0) {
			sb.append(milliSecond + "毫秒");
		}
		return sb.toString();
	}
}
