/*
 * Holds relative page paths, without scheme or host, for the in-app web pages: about, service
 * agreement, terminal map, butler help, laundry and print service areas, and the activity page.
 */
package com.lk.leyes.common;

public class WebUrlDictAction {
	// 关于我们
	public static final String WEB_URL_ABOUT = "activity/leyes_about.html";
	// 服务协议
	public static final String WEB_URL_PROTOCOL = "activity/leyes_protocol.html";
	// 终端分布
	public static final String WEB_URL_TERMINAL = "activity/leyes_terminal.html";
	// 管家帮助
	public static final String WEB_URL_BUTLER = "collection/help.jsp";
	// 洗衣服务
	public static final String WEB_URL_WASH = "activity/leyes_range.html";
	// 打印服务
	public static final String WEB_URL_PRINT = "activity/leyes_print_range.html";
	// 活动页面
	public static final String WEB_URL_COLLECT = "activity/ecollection.html";
}
