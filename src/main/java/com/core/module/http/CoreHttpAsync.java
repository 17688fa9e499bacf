/*
 * Sends multipart POST requests through one AsyncHttpClient to upload files or download raw bytes,
 * and reports the outcome through listener callbacks. init must run before the path-based methods:
 * it sets the timeout, copies the BaseHeader entries onto the client, takes the BaseParameter
 * singleton and validates the base URL. The path-based overloads merge the common parameters into
 * the caller's JSON and serialize it into one "content" form field. They then call the URL-based
 * overloads, which log and post. Upload replies are parsed as JSON and judged by their status
 * field, while download replies pass the body bytes straight on.
 */
package com.core.module.http;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lk.leyes.common.LogCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * <p/>
 * Package: com.core.module.http
 * <p/>
 * Description: Http基类对象
 * <br>单例模式
 * <br>参数、请求的抽象操作
 */
public class CoreHttpAsync {
    private BaseParameter mBaseParam;
    private BaseHeader mHeaders;
    private String mBaseUrl;
    /**
     * In milliseconds: 180000 ms is three minutes.
     */
    public static final int TIMEOUT = 180000;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * 构造函数
     */
    public CoreHttpAsync() {
        // The constructor is public, so callers can create separate clients with their own headers
        // and base URL besides the shared instance.
        mAsyncHttpClient = new AsyncHttpClient();
    }

    /**
     * The nested class is initialized on the first getInstance call, so the shared instance is
     * created once, lazily, with class initialization doing the locking.
     */
    private static class CoreHttpAsyncHolder {
        private static final CoreHttpAsync INSTANCE = new CoreHttpAsync();
    }

    /***
     * 外部获取单例实例
     *
     * @return
     */
    public final static CoreHttpAsync getInstance() {
        return CoreHttpAsyncHolder.INSTANCE;
    }

    /**
     * 初始化超时、公共请求头、公共参数和BaseUrl
     * @param context
     * @param baseUrl
     */
    public void init(Context context,String baseUrl){
        mAsyncHttpClient.setTimeout(TIMEOUT);
        // This sets the retry count (-1) and the pause between retries (0 ms), which is separate
        // from the timeout set on the line above.
        mAsyncHttpClient.setMaxRetriesAndTimeout(-1, 0);
        mHeaders = BaseHeader.getInstance();
        // Header values are copied onto the client here, so later changes to the BaseHeader map
        // reach requests only through setHeaders.
        Iterator<Map.Entry<String, String>> iter = mHeaders.getHeaders().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            mAsyncHttpClient.addHeader(entry.getKey(), entry.getValue());

        }
        mBaseParam =  BaseParameter.getInstance(context);
        // Done last, so an invalid baseUrl throws only after headers and parameters are already
        // set.
        setBaseUrl(baseUrl);
    }

    /**
     * 设置BaseUrl
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl){
        // isNetworkUrl accepts only http and https URLs, so null or a relative path throws here.
        if(!URLUtil.isNetworkUrl(baseUrl)){
            throw new IllegalArgumentException("Async基本Url地址无效！");
        }
        mBaseUrl = baseUrl;
    }

    /**
     * 设置Header
     * @param headers
     */
    public void setHeaders(BaseHeader headers){
        mHeaders = headers;
        // Clearing first keeps the previous headers out of later requests.
        mAsyncHttpClient.removeAllHeaders();
        for (Map.Entry<String, String> entry : headers.getHeaders().entrySet()) {
            mAsyncHttpClient.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 设置Parameter
     * @param baseParam
     */
    public void setBaseParam(BaseParameter baseParam){
        mBaseParam = baseParam;
    }

    /**
     * uploadFiles
     *
     * @param path
     * @param bitmaps
     * @param params
     * @param listener
     */
    public void uploadFiles(String path,File bitmaps[], JSONObject params,
                              final OnUploadListener listener) {
        // putAll lets base parameters overwrite caller keys of the same name, so a caller's
        // channel is replaced by the base value. It also mutates the caller's params object.
        if(mBaseParam!=null&&!mBaseParam.isEmpty()){
            if(params==null){
                params = new JSONObject();
            }
            params.putAll(mBaseParam.getParamter());
        }
        RequestParams requestParams = new RequestParams();
        // The whole parameter set travels as one JSON string; null params with no base parameters
        // becomes {}.
        requestParams.put("content", (params == null ? new JSONObject() : params).toJSONString());
        if(bitmaps!=null&&bitmaps.length>0){
            for (int i = 0; i < bitmaps.length; i++) {
                try {
                    // Files go out as fields file0, file1 and so on in array order, so three files
                    // arrive as file0 to file2.
                    requestParams.put("file"+i, bitmaps[i]);
                } catch (FileNotFoundException e) {
                    LogCore.printE("未找到相应的图片");
                    // One missing file aborts the whole upload before any request is sent.
                    listener.onError("未找到相应的图片");
                    return;
                }
            }
        }
        uploadFiles(mBaseUrl+path,requestParams,listener);
    }

    /**
     * uploadFiles
     *
     * @param mUrl
     * @param params
     * @param listener
     */
    public void uploadFiles(String mUrl, RequestParams  params,
                             final OnUploadListener listener) {
        LogCore.print(LogCore.DEFAULTTAG, "Asynchttp请求开始--me");
        LogCore.print(LogCore.DEFAULTTAG, "Async请求url：" + mUrl);
        LogCore.print(LogCore.DEFAULTTAG, "Async请求头：" + mHeaders);
        LogCore.print(LogCore.DEFAULTTAG, "Async请求参数:" + params);
        // The post is asynchronous: this method returns at once, and the listener is called later
        // from the handler.
        mAsyncHttpClient.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,  byte[] responseBody) {
                // Only 200 counts as success; any other status reaching onSuccess passes the raw
                // body text to onError.
                switch (statusCode) {
                    case 200:
                        // new String(bytes) decodes with the platform default charset.
                        String result = new String(responseBody);
                        LogCore.print(LogCore.DEFAULTTAG, "Async请求结果:" + result);
                        JSONObject response = JSON.parseObject(result);
                        parseResponse(response, listener);
                        break;
                    default:
                        listener.onError(new String(responseBody));
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the throwable's message reaches the listener, and the status code and body
                // are dropped.
                listener.onError(error.getMessage());
            }


            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                listener.progress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * downLoadFile
     *
     * @param path
     * @param params
     * @param listener
     */
    public void downLoadFiles(String path,JSONObject params,
            final OnDownListener listener) {
        if(mBaseParam!=null&&!mBaseParam.isEmpty()){
            if(params==null){
                params = new JSONObject();
            }
            params.putAll(mBaseParam.getParamter());
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", (params == null ? new JSONObject() : params).toJSONString());
        downLoadFiles(mBaseUrl + path,requestParams,listener);
    }

    /**
     * downLoadFiles
     *
     * @param mUrl
     * @param params
     * @param listener
     */
    public void downLoadFiles(String mUrl, RequestParams params,
                                final OnDownListener listener) {
        LogCore.print(LogCore.DEFAULTTAG, "Asynchttp请求开始--me");
        LogCore.print(LogCore.DEFAULTTAG, "Async请求url：" + mUrl);
        LogCore.print(LogCore.DEFAULTTAG, "Async请求头：" + mHeaders);
        LogCore.print(LogCore.DEFAULTTAG, "Async请求参数:" + params);
        mAsyncHttpClient.post(mUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                switch (statusCode) {
                    case 200:
                        // A 200 reply without a body is reported as an error instead of passing
                        // null bytes on.
                        if(responseBody!=null){
                            listener.onSuccess(responseBody);
                        }else{
                            listener.onError(new String("下载文件失败"));
                        }
                        break;
                    default:
                        listener.onError(new String("下载文件失败"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onError(error.getMessage());
            }
        });
    }


    /**
     * cancelAll
     *
     * @param tag
     */
    public void cancelAll(Object tag) {
        // The tag is ignored: every request on this client is cancelled, and true lets running
        // requests be interrupted.
        mAsyncHttpClient.cancelAllRequests(true);
    }

    /**
     * 解析响应报文
     */
    private void parseResponse(JSONObject response, final OnUploadListener listener) {
        if (response != null) {
            LogCore.print(response.toJSONString());
            String status = response.getString("status");
            // Only a status of exactly 000000 counts as success; any other or missing status sends
            // the desc field to onError.
            if (!StringUtils.isEmpty(status) && status.equals("000000")) {
                listener.onSuccess(response);
            } else {
                listener.onError(response.getString("desc"));
            }
        } else {
            listener.onError("你的网络好像出问题了,请查看一下");
        }
    }

    /**
     * 监听事件
     */
    public interface OnUploadListener {
        /**
         * Called only when the parsed reply's status equals 000000.
         */
        public void onSuccess(JSONObject response);

        public void onError(String desc);

        /**
         * Receives the byte counts forwarded from the upload handler's onProgress.
         */
        public void progress(long uploaded, long total);
    }

    /**
     * Has no progress method, because downLoadFiles does not override onProgress.
     */
    public interface OnDownListener {
        public void onSuccess(byte[] data);

        public void onError(String desc);

    }
}
