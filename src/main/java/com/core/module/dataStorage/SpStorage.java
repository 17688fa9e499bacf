/*
 * Static helpers that read, write and remove string and boolean entries in one private
 * SharedPreferences file named by Sp_Storage, so every caller shares one key space. Each method
 * reopens that file from the given context, and writes go through an editor that commits before
 * returning. A null context turns writes and removals into no-ops and makes reads return their
 * default.
 */
package com.core.module.dataStorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p/>
 * Package: com.core.module.dataStorage
 * <p/>
 * Description: SharedPreferences存储的工具类
 */
public class SpStorage {

    // Preferences 存储
    public static final String Sp_Storage = "com.lk.leyes.sp";// 存储库名称

    /**
     * putString
     *
     * @param context
     * @param key
     * @param vaule
     */
    public static void putString(Context context, String key, String vaule) {
        if (context != null) {
            SharedPreferences pf = context.getSharedPreferences(Sp_Storage,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pf.edit();
            edit.putString(key, vaule);
            // commit() writes before returning, so a read right after sees the value; its boolean
            // result is ignored, so a failed write goes unreported.
            edit.commit();
        }
    }

    /**
     * getString
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        // The empty string is returned for a null context, for a missing key and for a stored
        // empty value alike, so callers cannot tell these apart.
        String result = "";
        if (context != null) {
            SharedPreferences pf = context.getSharedPreferences(Sp_Storage,
                    Context.MODE_PRIVATE);
            result = pf.getString(key, "");
        }
        return result;
    }

    /**
     * putBoolean
     *
     * @param context
     * @param key
     * @param vaule
     */
    public static void putBoolean(Context context, String key, boolean vaule) {
        if (context != null) {
            SharedPreferences pf = context.getSharedPreferences(Sp_Storage,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pf.edit();
            edit.putBoolean(key, vaule);
            edit.commit();
        }
    }

    /**
     * getBoolean
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        // false is the answer for a null context, for a missing key and for a stored false.
        boolean result = false;
        if (context != null) {
            SharedPreferences pf = context.getSharedPreferences(Sp_Storage,
                    Context.MODE_PRIVATE);
            result = pf.getBoolean(key, false);
        }
        return result;
    }

    /**
     * remove
     *
     * @param context
     * @param key
     */
    public static void removeString(Context context, String key) {
        if (context != null) {
            SharedPreferences pf = context.getSharedPreferences(Sp_Storage,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pf.edit();
            // remove() is not typed, so despite the method name an entry of any type under this
            // key is deleted, including one written by putBoolean.
            edit.remove(key);
            edit.commit();
        }
    }

}
