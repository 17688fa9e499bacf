/*
 * Formats amounts given as strings, and compares and adds them as decimals.
 */
package com.core.module.utils;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;

/**
 * 处理金额工具类
 *
 */
public class AmountUtil {
	/**
	 * 格式化金额
	 * 
	 * @param len
	 *            小数点后的长度
	 */
	@SuppressLint("UseValueOf")
	public static String formatAmount(String value, int len, boolean group) {
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		// Builds the fraction part of the pattern: len 2 gives ".00", and len 0 gives no decimal
		// point.
		String formatStr = "";
		for (int i = 0; i < len; i++) {
			formatStr += "0";
		}
		if (!StringUtils.isEmpty(formatStr))
			formatStr = "." + formatStr;

		// A value that is not a number throws NumberFormatException here.
		Double amount = new Double(value);
		if (amount == 0) {
			return "0" + formatStr;
		}
		DecimalFormat df = new DecimalFormat();
		// With len 2, "1234.5" formats as "1,234.50", and "0" or "0.0" returns early as "0.00".
		String style = "##,##0" + formatStr;

		df.applyPattern(style);
		return df.format(amount);
	}

	/**
	 * 比较两个值的大小
	 * 
	 * @return 0 相等;1 左大;-1 右大;-2 无法解析
	 */
	public static int compare(String left, String right) {
		try {
			BigDecimal lefts = new BigDecimal(left);
			BigDecimal rights = new BigDecimal(right);
			// Compares by value regardless of scale, so "1.0" and "1.00" give 0.
			return lefts.compareTo(rights);
		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * 比较两个值的大小
	 * 
	 * @return 0 相等;1 左大;-1 右大;-2 无法解析
	 */
	public static int compare(String left, BigDecimal right) {
		try {
			BigDecimal lefts = new BigDecimal(left);

			return lefts.compareTo(right);
		} catch (Exception e) {
			return -2;
		}
	}

	public static BigDecimal add(String left, String right) {
		try {
			BigDecimal lefts = new BigDecimal(left);
			BigDecimal rights = new BigDecimal(right);
			return lefts.add(rights);
		} catch (Exception e) {
			// Any operand that cannot be parsed, including null, gives zero instead of an
			// exception.
			return new BigDecimal(0);
		}
	}
}
