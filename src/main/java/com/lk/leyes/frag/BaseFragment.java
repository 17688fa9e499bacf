/*
 * Base class for the app's fragments. It gives them the host activity as a CallBack, access to the
 * host's lock overlay, EventBus registration that is undone in onDestroy, and shortcuts for
 * starting an activity with an optional slide animation. Subclasses call registerEventBus
 * themselves, and onDestroy then unregisters once.
 */
package com.lk.leyes.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.core.module.interfac.CallBack;
import com.core.module.interfac.LockScreen;
import com.lk.leyes.R;

import de.greenrobot.event.EventBus;

/**
 * 所有页面Fragment的基类：持有宿主回调ActivityCall，锁屏，EventBus注册及页面跳转
 */
public class BaseFragment extends Fragment {

	/**
	 * 子类在onCreateView中赋值，创建前为null
	 */
	protected View rootView;

	/**
	 * 宿主Activity（实现CallBack），在onAttach时赋值
	 */
	protected CallBack ActivityCall;

	private boolean isRegisterEventBus = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof CallBack) {
			// Left null when the host does not implement CallBack, so subclasses must check it
			// before use.
			ActivityCall = (CallBack) context;
		}
	}

	/**
	 * 显示宿主的锁屏层
	 */
	protected void showLock() {
		FragmentActivity activity = getActivity();
		// Does nothing when the fragment is detached (getActivity is null) or the host is not a
		// LockScreen.
		if (activity instanceof LockScreen) {
			((LockScreen) activity).showLock();
		}
	}

	/**
	 * 隐藏宿主的锁屏层；网络回调可能在页面关闭后到达，此时不做处理
	 */
	protected void hideLock() {
		FragmentActivity activity = getActivity();
		if (activity instanceof LockScreen) {
			((LockScreen) activity).hideLock();
		}
	}

	/**
	 * 注册EventBus，销毁时自动注销；只有声明了onEvent方法的子类调用
	 */
	protected void registerEventBus() {
		// The check lets registerEventBus be called more than once without registering the same
		// subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		isRegisterEventBus = true;
	}

	@Override
	public void onDestroy() {
		// Only unregisters when registerEventBus was called, so fragments that never subscribe do
		// not touch EventBus here.
		if (isRegisterEventBus) {
			EventBus.getDefault().unregister(this);
			isRegisterEventBus = false;
		}
		super.onDestroy();
	}

	/**
	 * 跳转页面
	 * 
	 * @param cls
	 *            目标Activity
	 * @param bundle
	 *            传递参数，可为null
	 * @param isAnim
	 *            是否使用滑入动画
	 */
	public void startActivity(Class<?> cls, Bundle bundle, boolean isAnim) {
		FragmentActivity activity = getActivity();
		// A detached fragment has no activity to build the Intent from, so the call is dropped
		// without any effect.
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (isAnim) {
			// The transition must be set right after startActivity for it to apply to this launch.
			activity.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	}

	public void startActivity(Class<?> cls, boolean isAnim) {
		startActivity(cls, null, isAnim);
	}
}
