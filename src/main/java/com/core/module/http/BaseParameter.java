/*
 * Lazily builds one process-wide JSON object of common request parameters: subscriber and device
 * ids, model, version label, a fixed channel and the device type. CoreHttpAsync merges this object
 * into upload and download bodies. Only the first getInstance call's context is used; later calls
 * ignore theirs. The object is handed out by reference, so add and setParamter change what later
 * requests carry.
 */
package com.core.module.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.core.module.utils.DeviceUtils;

/**
 * <p/>
 * Package: com.core.module.http
 * <p/>
 * Description: http网络请求参数基类,所有参数都会添加，按照需求，当有公共参数时重复添加将会进行替换！
 */
public class BaseParameter {
    private static BaseParameter mInstance = null;
    private JSONObject paramter = new JSONObject();

    /**
     * 单例的实例化
     * @param context
     * @return
     */
    public static BaseParameter getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each building an instance.
        if (mInstance == null) {
            synchronized (BaseParameter.class) {
                if (mInstance == null) {
                    mInstance = new BaseParameter(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 私有的构造函数
     * @param context
     */
    private BaseParameter(Context context) {
        // Reading the subscriber and device ids throws SecurityException when the app lacks the
        // phone-state permission, which makes getInstance fail.
        TelephonyManager mTelephonyMg = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        paramter.put("imsi", mTelephonyMg.getSubscriberId());
        paramter.put("imei", mTelephonyMg.getDeviceId());
        paramter.put("modelName", Build.MODEL);
        paramter.put("clientVersion","android-"+ DeviceUtils.getVersionName(context));
        paramter.put("channel","91");
        paramter.put("deviceType", "android");
    }

    /**
     * getParamter
     * @return
     */
    public JSONObject getParamter() {
        return paramter;
    }

    /**
     * setParamter
     * @param paramter
     */
    public void setParamter(JSONObject paramter) {
        // Passing null makes add a no-op and isEmpty true, so CoreHttpAsync then skips merging
        // base parameters.
        this.paramter = paramter;
    }

    /**
     * add
     * @param key
     * @param param
     */
    public void add(String key, String param) {
        if (this.paramter != null) {
            // put replaces an existing value for the same key, so this can also override built-in
            // entries such as channel.
            this.paramter.put(key, param);
        }
    }

    /**
     * isEmpty
     * @return
     */
    public boolean isEmpty() {
        return this.paramter == null || this.paramter.isEmpty();
    }
}
