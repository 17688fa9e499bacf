/*
 * Sends JSON and image HTTP requests through one shared Volley queue and turns their results into
 * success or error callbacks. init must run first, because it builds the queue and sets the
 * headers, base parameters and base URL that every request method reads. httpGetJson and
 * httpPostJson merge the base parameters into the caller's parameters, build the address from the
 * base URL, a context path and a transaction code, and send with encryption on. The public
 * httpJsonFastRequest sends to a caller-given URL with encryption off. Every request reads and
 * updates the static session cookie, and each one is tagged with the stored context so cancelAll
 * can drop it.
 */
package com.core.module.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.core.module.encrypt.DecryptAndEncryptService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lk.leyes.common.LogCore;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 类名称：HTTP请求主类 类描述：HTTP请求中转站
 */
public class CoreHttpVolley {
    /**
     * Milliseconds; used as the initial socket timeout in every DefaultRetryPolicy built here.
     */
    public static final int TIMEOUT = 30000;

    /**
     * Zero retries means each request is tried once, so a timeout goes straight to the error
     * listener.
     */
    private static final int MAXNUMRETRIES = 0;

    /**
     * With no retries the timeout is never grown, so this multiplier has no effect at present.
     */
    private static final float BACKOFFMULTIPLIER = 1.0f;
    // 请求
    private RequestQueue mQueue;
    // 请求头
    private BaseHeader mHeaders;
    // 请求参数
    private BaseParameter mBaseParam;
    private String mBaseUrl;
    /**
     * Used as the tag on every request built here and as the fallback tag in cancelAll.
     */
    private Context mApplication;

    // 表示http请求的session
    public volatile static String cookies;

    /**
     * The holder class creates INSTANCE on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe. The instance has no queue or headers until init runs,
     * so request methods called before init fail on null fields.
     */
    private static class CoreHttpVolleyHolder {
        private final static CoreHttpVolley INSTANCE = new CoreHttpVolley();
    }

    public static final CoreHttpVolley getInstance() {
        return CoreHttpVolleyHolder.INSTANCE;
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文对象
     */
    public void init(Context context, String mBaseUrl) {
        // setBaseUrl runs last. An invalid URL throws IllegalArgumentException after the queue,
        // headers and parameters have already been replaced.
        this.mApplication = context;
        mQueue = Volley.newRequestQueue(context);
        this.mHeaders = BaseHeader.getInstance();
        this.mBaseParam = BaseParameter.getInstance(context);
        setBaseUrl(mBaseUrl);
    }

    /**
     * 设置上下文对象
     * 
     * @param application
     *            上下文对象
     */
    public void setApplication(Context application) {
        this.mApplication = application;
    }

    /**
     * http请求地址
     * 
     * @param baseUrl
     *            地址
     */
    public void setBaseUrl(String baseUrl) {
        // isNetworkUrl accepts only http and https URLs. A null or other-scheme value throws and
        // keeps the previous base URL.
        if (URLUtil.isNetworkUrl(baseUrl)) {
            this.mBaseUrl = baseUrl;
        } else {
            throw new IllegalArgumentException("基本Url地址无效！");
        }
    }

    /**
     * 设置请求头
     * 
     * @param mHeaders
     *            请求头
     */
    public void setHeaders(BaseHeader mHeaders) {
        // Every JSON and image request calls getHeaders on this object, so setting it to null
        // makes later requests throw.
        this.mHeaders = mHeaders;
    }

    /**
     * 设置基本参数
     * 
     * @param mBaseParam
     *            基本参数
     */
    public void setBaseParam(BaseParameter mBaseParam) {
        // A null value makes every request skip the base-parameter merge.
        this.mBaseParam = mBaseParam;
    }

    /**
     * get请求 标准接口路径
     * 
     * @param context
     *            上下文路径
     * @param trans
     *            交易码地址
     * @param params
     *            参数
     * @param rc
     *            返回值
     */
    public void httpGetJson(String context, String trans, JSONObject params, final ResultInterface<JSONObject> rc) {
        // The parameters are merged only when base parameters exist; a null params is created just
        // for that merge. "name" is set to the transaction code before the copy, and putAll
        // overwrites any caller keys of the same name in the caller's own object.
        if (mBaseParam != null && !mBaseParam.isEmpty()) {
            if (params == null) {
                params = new JSONObject();
            }
            mBaseParam.add("name", trans);
            params.putAll(mBaseParam.getParamter());
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(mBaseUrl).append(context).append(trans).append("?");
        if (params != null && !params.isEmpty()) {
            appendQuery(buffer, params);
        }
        // 去掉末尾多余的 "?" 或 "&"
        buffer.deleteCharAt(buffer.length() - 1);
        // Parameters travel only in the query string, so the body is null. The encrypting path is
        // still used, so the response is decrypted.
        httpJsonFastEncryptRequest(Request.Method.GET, buffer.toString(), null, rc);
    }

    /** Appends each parameter as an encoded "key=value&" pair. */
    private static void appendQuery(StringBuffer buffer, JSONObject params) {
        // Keys and values are percent-encoded with Uri.encode. A null value becomes the text
        // "null". Each pair ends in "&", so callers must strip the last character.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            buffer.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(String.valueOf(entry.getValue())))
                    .append("&");
        }
    }

    /**
     * post请求 标准接口路径
     * 
     * @param context
     *            上下文路径
     * @param trans
     *            交易码地址
     * @param params
     *            参数
     * @param rc
     *            返回值
     */
    public void httpPostJson(String context, String trans, JSONObject params, final ResultInterface<JSONObject> rc) {
        if (mBaseParam != null && !mBaseParam.isEmpty()) {
            if (params == null) {
                params = new JSONObject();
            }
            mBaseParam.add("name", trans);
            params.putAll(mBaseParam.getParamter());
        }
        // The merged parameters are passed as the request body of a POST to base URL + context +
        // trans.
        httpJsonFastEncryptRequest(Request.Method.POST, mBaseUrl + context + trans, params, rc);
    }

    /**
     * Wraps rc in Volley listeners: successes go through parseResponse's status check and failures
     * through parseVolleyError's message mapping. true turns on the encrypt and decrypt overrides.
     */
    private void httpJsonFastEncryptRequest(int httpType, final String url, final JSONObject params,
            final ResultInterface<JSONObject> rc) {
        httpJsonFastRequest(httpType, url, mHeaders.getHeaders(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                LogCore.print(LogCore.DEFAULTTAG, "请求结果:" + response);
                LogCore.print(LogCore.DEFAULTTAG, "http请求结束");
                parseResponse(response, rc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseVolleyError(error, rc);
            }
        }, true);
    }

    /**
     * Always a POST to the URL exactly as given, with no base URL, no base parameters and no
     * encryption, but with the same header, cookie and status handling.
     */
    public void httpJsonFastRequest(String url, JSONObject params, final ResultInterface<JSONObject> rc) {
        httpJsonFastRequest(Request.Method.POST, url, mHeaders.getHeaders(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                LogCore.print(LogCore.DEFAULTTAG, "请求结果:" + response);
                LogCore.print(LogCore.DEFAULTTAG, "http请求结束");
                parseResponse(response, rc);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseVolleyError(error, rc);
            }
        }, false);
    }

    /**
     * 又一个快速请求
     * 
     * @param url
     *            接口地址
     * @param headers
     *            请求头
     * @param params
     *            请求参数
     * @param response
     *            返回JSON
     * @param error
     *            失败
     * @param isEncrypt
     *            是否加密
     */
    private void httpJsonFastRequest(int httpType, final String url, final Map<String, String> headers,
            final JSONObject params, Response.Listener<JSONObject> response, final Response.ErrorListener error,
            final boolean isEncrypt) {
        LogCore.print(LogCore.DEFAULTTAG, "http请求开始--me");
        LogCore.print(LogCore.DEFAULTTAG, "请求url：" + url);
        // The anonymous subclass adds optional encryption, cookie injection and cookie capture to
        // JsonFastRequest.
        JsonFastRequest jsonRequest = new JsonFastRequest(httpType, url, params, response, error) {

            @Override
            protected String encryptParam(JSONObject requestJson) {
                // With isEncrypt false the JSON text passes through unchanged; likewise the
                // response in decryptResponse.
                return isEncrypt ? DecryptAndEncryptService.encrypt(requestJson.toJSONString())
                        : requestJson.toJSONString();
            }

            @Override
            protected String decryptResponse(String response) {
                return isEncrypt ? DecryptAndEncryptService.decrypt(response) : response;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When a session cookie exists it is written into the given headers map itself, or
                // into a new map if none was given. Without a cookie the given map is returned, or
                // Volley's default headers if it is null.
                if (cookies != null && cookies.length() > 0) {
                    if (headers != null) {
                        headers.put("Cookie", cookies);
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + params);
                        return headers;
                    } else {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", cookies);
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + params);
                        return headers;
                    }
                } else {
                    if (headers != null) {
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + params);
                        return headers;
                    } else {
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + params);
                        return super.getHeaders();
                    }
                }
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The body is parsed first and then the cookie is captured. parseNetworkResponse
                // runs on a Volley worker thread, which is why cookies is volatile. Only a
                // Set-Cookie value beginning with "JSESSIONID" is kept, cut at the first ";":
                // "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
                Response<JSONObject> superResponse = super.parseNetworkResponse(response);
                Map<String, String> responseHeaders = response.headers;
                String rawCookies = responseHeaders.get("Set-Cookie");
                LogCore.print(LogCore.DEFAULTTAG, "服务器返回headers：" + responseHeaders);
                LogCore.print(LogCore.DEFAULTTAG, "服务器返回cookie：" + rawCookies);
                if (rawCookies != null && rawCookies.startsWith("JSESSIONID")) {
                    // save the JSESSIONID as cookies
                    cookies = substring(rawCookies, "", ";");
                }
                return superResponse;
            }

        };
        // With caching off, every request reaches the network and no stored response is delivered.
        // The tag lets cancelAll() drop all requests made here at once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAXNUMRETRIES, BACKOFFMULTIPLIER));
        jsonRequest.setShouldCache(false);
        jsonRequest.setTag(mApplication);
        // Volley performs the request off the main thread and delivers the listeners on the main
        // thread.
        mQueue.add(jsonRequest);
    }

    /**
     * 图片下载请求
     * 
     * @param path
     *            地址
     * @param params
     *            参数
     * @param responselistener
     *            回调成功
     */
    public void httpImageRequest(final String path, final JSONObject params,
            final Response.Listener<Bitmap> responselistener) {
        // The base parameters are converted through Gson into a String-to-String map for
        // getParams. p stays null when there are none.
        Map<String, String> p = null;
        if (mBaseParam != null && !mBaseParam.isEmpty()) {
            Gson gson = new Gson();
            p = gson.fromJson(mBaseParam.getParamter().toJSONString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        // An image request is a GET, whose getParams Volley never sends, so the caller's params go
        // into the query string.
        StringBuffer url = new StringBuffer(path);
        if (params != null && !params.isEmpty()) {
            url.append(path.indexOf('?') == -1 ? "?" : "&");
            appendQuery(url, params);
            url.deleteCharAt(url.length() - 1);
        }
        // The error listener passes a null rc, so image failures are only logged and the caller
        // hears nothing.
        httpImageRequest(url.toString(), mHeaders.getHeaders(), p, responselistener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseVolleyError(error, null);
            }
        });
    }

    /**
     * 图片下载请求
     * 
     * @param path
     *            地址
     * @param headers
     *            请求头
     * @param p
     *            参数
     * @param responselistener
     *            回调成功
     * @param error
     *            失败
     */
    private void httpImageRequest(final String path, final Map<String, String> headers, final Map<String, String> p,
            Response.Listener<Bitmap> responselistener, final Response.ErrorListener error) {
        LogCore.print(LogCore.DEFAULTTAG, "http请求开始--me");
        LogCore.print(LogCore.DEFAULTTAG, "请求url：" + path);
        // Width and height 0 with a null config ask Volley to decode the bitmap at full size with
        // the decoder's default format.
        ImageRequest imgRequest = new ImageRequest(path, responselistener, 0, 0, null, error) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same cookie and header rules as the JSON request's getHeaders.
                if (cookies != null && cookies.length() > 0) {
                    if (headers != null) {
                        headers.put("Cookie", cookies);
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + p);
                        return headers;
                    } else {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", cookies);
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + p);
                        return headers;
                    }
                } else {
                    if (headers != null) {
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + p);
                        return headers;
                    } else {
                        LogCore.print(LogCore.DEFAULTTAG, "请求头：" + headers);
                        LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + p);
                        return super.getHeaders();
                    }
                }
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                LogCore.print(LogCore.DEFAULTTAG, "请求参数:" + p);
                return p;
            }

            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                // Same JSESSIONID capture as for JSON requests, so an image response can also
                // replace the session cookie.
                Response<Bitmap> superResponse = super.parseNetworkResponse(response);
                Map<String, String> responseHeaders = response.headers;
                String rawCookies = responseHeaders.get("Set-Cookie");
                LogCore.print(LogCore.DEFAULTTAG, "服务器返回headers：" + responseHeaders);
                LogCore.print(LogCore.DEFAULTTAG, "服务器返回cookie：" + rawCookies);
                if (rawCookies != null && rawCookies.startsWith("JSESSIONID")) {
                    // save the JSESSIONID as cookies
                    cookies = substring(rawCookies, "", ";");
                }
                return superResponse;
            }
        };
        // Same single-try, uncached, context-tagged setup as the JSON requests.
        imgRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAXNUMRETRIES, BACKOFFMULTIPLIER));
        imgRequest.setShouldCache(false);
        imgRequest.setTag(mApplication);
        mQueue.add(imgRequest);
    }

    /**
     * 取消所有队列的请求
     * 
     * @param tag
     *            请求TAG
     */
    public void cancelAll(final Object tag) {
        // A non-null tag cancels only requests with that tag. A null tag falls back to
        // mApplication, which every request here carries. Before init, mQueue is null and nothing
        // happens.
        if (mQueue != null && tag != null) {
            mQueue.cancelAll(tag);
            LogCore.print(LogCore.DEFAULTTAG, "取消当前对象所有队列请求");
        } else if (mQueue != null && mApplication != null) {
            mQueue.cancelAll(mApplication);
            LogCore.print(LogCore.DEFAULTTAG, "取消当前对象所有队列请求");
        }

    }

    /**
     * Passes null, which cancels every request tagged with the stored context.
     */
    public void cancelAll() {
        cancelAll(null);
    }

    /**
     * Later requests send no Cookie header until a response again sets JSESSIONID.
     */
    public static void ClearCookie() {
        cookies = null;
    }

    /**
     * A null or empty fromString starts at index 0. Otherwise the result starts just after the
     * first match. toString is searched from that start; without it the rest of src is taken.
     */
    private String substring(final String src, final String fromString, final String toString) {
        // Example with fromString "" and toString ";": for "JSESSIONID=abc; Path=/", fromPos is 0
        // and toPos is 14, giving "JSESSIONID=abc". Without a ";" the whole string is returned.
        int fromPos = 0;
        if (fromString != null && fromString.length() > 0) {
            fromPos = src.indexOf(fromString);
            fromPos += fromString.length();
        }
        int toPos = src.indexOf(toString, fromPos);
        if (toPos == -1) {
            toPos = src.length();
        }
        return src.substring(fromPos, toPos);
    }

    /**
     * Order matters: Volley's NoConnectionError extends NetworkError, so it must be tested first
     * to get its own message. Error types not listed, such as a plain VolleyError, leave jsonError
     * empty.
     */
    private void parseVolleyError(final VolleyError volleyError, final ResultInterface<JSONObject> rc) {
        JSONObject jsonError = new JSONObject();
        if (volleyError == null) {
            jsonError.put("VolleyError", "通信异常，请稍后再试!");
        } else if (volleyError instanceof AuthFailureError) {
            jsonError.put("VolleyError", "网络身份认证错误!");
        } else if (volleyError instanceof NoConnectionError) {
            jsonError.put("VolleyError", "客户端无网络连接,请检查手机网络!");
        } else if (volleyError instanceof NetworkError) {
            jsonError.put("VolleyError", "网络连接异常,请检查手机网络!");
        } else if (volleyError instanceof ParseError) {
            jsonError.put("VolleyError", "json数据格式异常!");
        } else if (volleyError instanceof ServerError) {
            jsonError.put("VolleyError", "服务无响应,请检查请求地址!");
        } else if (volleyError instanceof TimeoutError) {
            jsonError.put("VolleyError", "网络连接超时!");
        }
        // rc is null for image requests, so only the log line below runs.
        if (rc != null) {
            rc.onError(jsonError);
        }
        LogCore.printE(jsonError + "\n" + volleyError.getMessage());
    }

    /**
     * Success only when "status" is exactly "000000". A missing status, any other code or a null
     * response goes to onError with that same object, so onError can receive null. rc must not be
     * null here.
     */
    private void parseResponse(final JSONObject response, final ResultInterface<JSONObject> rc) {
        if (response != null) {
            String status = response.getString("status");
            if (!StringUtils.isEmpty(status) && status.equals("000000")) {
                rc.onSuccess(response);
            } else {
                rc.onError(response);
            }
        } else {
            rc.onError(response);
        }
    }

}
