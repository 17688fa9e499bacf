/*
 * Contract for showing and hiding a lock screen and for querying its locked and timed-out state.
 */
package com.core.module.interfac;

/**
 * 功能：锁屏相关接口
 */
public interface LockScreen
{

    // 锁屏，并且锁屏计时
    public void showLock();

    // 隐藏锁屏,并且停止锁屏计数
    public void hideLock();

    public boolean isLocked();

    public boolean isLockedTimeOut();
}
