package com.core.module.http;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.core.module.utils.JsonUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.user.UserManager;

import java.io.File;

/**
 * 类名称：平台请求类 类描述：平台请求类，如需其他类型请求请修改此类
 */
public class CsiiHttp {
	/**
	 * Appended directly after the base URL and before the transaction code, so the trailing "/" is
	 * required. CONTEXT_LOGIN is the same for the login path.
	 */
	public static final String CONTEXT_ = "json/";
	public static final String CONTEXT_LOGIN = "json/security/";
	/**
	 * POST提交标准数据
	 * 
	 * @param trans
	 *            交易码
	 * @param param
	 *            数据包 标准JSON格式
	 * @param rc
	 *            返回数据
	 */
	public static void requstPost(final String trans, final JSONObject param,
			final ResultInterface<JSONObject> rc) {
		// Callbacks are forwarded without a null check, so rc must be non-null.
		CoreHttpVolley.getInstance().httpPostJson(CONTEXT_, trans, param,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(final JSONObject response) {
						rc.onSuccess(response);
					}

					@Override
					public void onError(final JSONObject errorMsg) {
						rc.onError(errorMsg);
					}

				});
	}

	/**
	 * POST提交标准数据 登陆用
	 * 
	 * @param trans
	 * 交易码
	 * @param params
	 * 数据包 标准JSON格式
	 * @param rc
	 * 返回数据
	 */
	public static void requstLoginPost(final String trans,
			final JSONObject params, final ResultInterface<JSONObject> rc) {
		CoreHttpVolley.getInstance().httpPostJson(CONTEXT_LOGIN, trans, params,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(final JSONObject response) {
						rc.onSuccess(response);
					}

					@Override
					public void onError(final JSONObject errorMsg) {
						rc.onError(errorMsg);
					}

				});
	}

	/**
	 * POST提交 特殊自定义地址
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            请求参数
	 * @param rc
	 *            返回参数
	 */
	public static void requstPostUrl(final String url,
			final JSONObject params, final ResultInterface<JSONObject> rc) {
		// Full URL, always POST, with no base parameters and no encryption.
		CoreHttpVolley.getInstance().httpJsonFastRequest(url, params, rc);
	}

	/**
	 * POST提交文件到服务器
	 *
	 * @param context
	 *            接口上下文
	 * @param files
	 *            文件数组
	 * @param params
	 *            请求参数
	 * @param listener
	 *            请求返回监听
	 */
	public static void uploadFiles(final String context, final File[] files,
			final JSONObject params, final CoreHttpAsync.OnUploadListener listener) {
		CoreHttpAsync.getInstance().uploadFiles(context, files, params,
				listener);
	}

	/**
	 * POST提交文件到服务器
	 *
	 * @param url
	 *            接口地址
	 * @param params
	 *            声明请求参数模型
	 * @param listener
	 *            请求返回监听
	 */
	public static void uploadFiles(final String url, RequestParams params,
			CoreHttpAsync.OnUploadListener listener) {
		CoreHttpAsync.getInstance().uploadFiles(url, params, listener);
	}

	/**
	 * 下载文件
	 * 
	 * @param context
	 *            接口上下文
	 * @param params
	 *            请求参数
	 * @param listener
	 *            返回数据监听
	 */
	public static void downLoadFiles(final String context,
			final JSONObject params, final CoreHttpAsync.OnDownListener listener) {
		CoreHttpAsync.getInstance().downLoadFiles(context, params, listener);
	}

	/**
	 * 取消当前APP所有请求
	 */
	public static void cancelAll() {
		// Cancels everything tagged with the application context.
		CoreHttpVolley.getInstance().cancelAll();
	}

	/**
	 * 处理错误提示
	 * 
	 * @param errorMsg
	 *            错误消息
	 * @param mContext
	 *            上下文
	 */
	public static void doException(final JSONObject errorMsg,
			Context mContext) {
		StringBuffer buffer = new StringBuffer();
		if (errorMsg != null) {
			// Network failures from CoreHttpVolley carry "VolleyError" and show that text. Server
			// errors use "desc", and an empty error object also takes that branch.
			if (errorMsg.containsKey("VolleyError")) {
				buffer.append(errorMsg.getString("VolleyError"));
			} else {
				try {
					String status = JsonUtils.parserJSONObject(errorMsg,
							"status");
					String desc = JsonUtils.parserJSONObject(errorMsg,
							"desc");
					buffer.append(desc);
					// 状态码未登陆
					if (status.equals("000001")) {
						UserManager.getInstance().clearUser(mContext);
						buffer.append(",请重新登录！");
						Intent intent = new Intent(mContext,
								MainActivity.class);
						mContext.startActivity(intent);
					}
				} catch (Exception e) {
					buffer.append("对不起,我们发现好像问题了");
				}
			}

		} else { // 未知错误
			buffer.append("对不起,我们发现好像问题了");
		}
		// Without a context, the message is built but no toast is shown.
		if (mContext != null) {
			ToastUtils.showToast(mContext, buffer.toString());
		}
	}

}
