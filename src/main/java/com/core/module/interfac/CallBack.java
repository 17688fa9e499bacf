/*
 * Callback contract taking a Bundle and returning a result Bundle.
 */
package com.core.module.interfac;

import android.os.Bundle;

/**
 * 一些列需要返回结果都继承于该接口
 */
public interface CallBack
{
    public Bundle callback(Bundle b);
}
