/*
 * Keeps the single logged-in User in memory, mirrors it as JSON under the SharedPreferences-style
 * key "Login_User", and sets a shared login flag from it. init restores the stored user at
 * startup, and setUser replaces it from server JSON. Both then run isLogin, which either puts
 * validId into the shared request parameters and posts an EventLoginRefresh, or falls through to
 * clearUser. clearUser undoes every one of those effects and posts the same event. Callers must
 * run init or setUser before the getters return real data.
 */
package com.lk.leyes.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.dataStorage.SpStorage;
import com.core.module.evenbus.EventLoginRefresh;
import com.core.module.http.BaseParameter;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

/**
 * 用户信息管理类
 */
public class UserManager {

    private UserManager() {

    }

    /**
     * The holder class is loaded on the first call, so INSTANCE is created lazily and exactly once
     * under the JVM's class-initialization guarantee.
     */
    public final static UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    /**
     * Null whenever no user is logged in; clearUser resets it.
     */
    private User mUser;

    /**
     * [是否登录]
     * 
     */
    public static boolean isLogin = false;

    public void init(Context context) {
        String userData = SpStorage.getString(context, "Login_User");
        // A missing or empty stored string leaves the state untouched and posts no event.
        if (!StringUtils.isEmpty(userData)) {
            mUser = JSON.parseObject(userData, User.class);
            isLogin(context);
        }
    }

    /**
     * [设置用户信息]
     * 
     * @param jsonData json格式用户数据
     */
    public void setUser(Context context, JSONObject jsonData) {
        if (jsonData != null) {
            // Stored before parsing so the next init can restore the same user; a null jsonData is
            // ignored completely.
            SpStorage.putString(context, "Login_User", jsonData.toJSONString());
            mUser = JSON.toJavaObject(jsonData, User.class);
            isLogin(context);
        }
    }

    /**
     * [是否登录]
     * 
     */
    public void isLogin(Context context) {

        // A user without a validId counts as logged out, and clearUser also deletes the stored
        // JSON.
        if (mUser != null && !StringUtils.isEmpty(mUser.getValidId())) {
            // Adds the token to the shared parameter map so later requests carry it.
            BaseParameter.getInstance(context).getParamter().put("validId", mUser.getValidId());
            isLogin = true;
            EventBus.getDefault().post(new EventLoginRefresh());
        } else {
            clearUser(context);
        }
    }

    /**
     * [获取手机号]
     * 
     */
    public String getMobiePhone() {
        // Returns "" rather than null when no user is set.
        return mUser != null ? mUser.getMobiePhone() : "";
    }

    /**
     * [获取昵称]
     * 
     */
    public String getUsername() {
        return mUser != null && !StringUtils.isEmpty(mUser.getUsername()) ? mUser.getUsername() : "";
    }

    /**
     * [清除用户信息]
     * 
     */
    public void clearUser(Context context) {
        mUser = null;
        isLogin = false;
        // Takes validId out of the shared parameters so later requests go out without it.
        BaseParameter.getInstance(context).getParamter().remove("validId");
        SpStorage.removeString(context, "Login_User");
        EventBus.getDefault().post(new EventLoginRefresh());
    }

    private static class UserManagerHolder {
        private final static UserManager INSTANCE = new UserManager();
    }
}
