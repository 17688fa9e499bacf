package com.core.module.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p/>
 * Package: com.core.module.utils
 * <p/>
 * Description: 时间显示工具类
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * 给出时间的显示文本,格式为 MM-dd HH:mm（用于"更新于:"）
	 *
	 * @param timeStamp 毫秒时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getRelativeTimeSpanString(long timeStamp) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeStamp));
	}
}
