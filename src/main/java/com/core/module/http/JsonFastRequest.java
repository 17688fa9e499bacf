/*
 * Volley request that sends a fastjson object as the body and delivers the reply as a fastjson
 * object: getBody passes the params through encryptParam and encodes the text, and
 * parseNetworkResponse decodes the bytes, passes them through decryptResponse and parses the
 * result.
 */
package com.core.module.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * <p/>
 * Package: com.core.module.http
 * <p/>
 * Description: 以fastjson的JSONObject收发的请求
 * <br>请求体为encryptParam(params)的文本,应答文本经decryptResponse后解析为JSONObject
 * <br>两个钩子默认原样返回,子类可覆盖为加解密
 */
public class JsonFastRequest extends Request<JSONObject> {
	/** 请求与应答的字符集 */
	protected static final String PROTOCOL_CHARSET = "utf-8";

	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s",
			PROTOCOL_CHARSET);

	private final Response.Listener<JSONObject> mListener;
	private final JSONObject mParams;

	public JsonFastRequest(int method, String url, JSONObject params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mParams = params;
		this.mListener = listener;
	}

	/**
	 * 请求参数转为请求体文本
	 */
	protected String encryptParam(JSONObject requestJson) {
		return requestJson.toJSONString();
	}

	/**
	 * 应答文本转为JSON文本
	 */
	protected String decryptResponse(String response) {
		return response;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Without params the request sends no body; a subclass hook that returns null also leads
		// to no body.
		if (mParams == null) {
			return null;
		}
		String body = encryptParam(mParams);
		try {
			return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body,
					PROTOCOL_CHARSET);
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the Content-Type header, falling back to UTF-8 when none
			// is given.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers,
					PROTOCOL_CHARSET));
			JSONObject json = JSON.parseObject(decryptResponse(text));
			// JSON.parseObject returns null for empty text, so an empty reply becomes a ParseError
			// rather than a success carrying null.
			if (json == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
