/*
 * Single-method callback that receives a Bundle through callRight.
 */
package com.core.module.interfac;

import android.os.Bundle;

/**
 * 窗体向右滑动进入下一级，验证之后
 */
public interface RightListener
{
    public void callRight(Bundle b);
}
