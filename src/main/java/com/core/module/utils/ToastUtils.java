/*
 * Shows toasts built from the app's R.layout.toast view, with the text put in its tv_toast
 * TextView and the position set by a Gravity value. The shorter overloads fix the gravity to
 * center, bottom or top, and use a short duration unless one is given.
 */
package com.core.module.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.leyes.R;

/**
 * 可以自己控制显示位置
 */
public class ToastUtils {
	@SuppressLint("InflateParams")
	public static void showToast(Context context, CharSequence text, int gravity, int duration) {
		// A null context shows nothing.
		if (context != null) {
			Toast toast = new Toast(context);
			LayoutInflater iml = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			View layout = iml.inflate(R.layout.toast, null);
			TextView toastView = (TextView) layout.findViewById(R.id.tv_toast);
			toastView.setText(text);

			toast.setView(layout);

			// Zero x and y offsets place the toast right at the chosen edge or at the center.
			toast.setGravity(gravity, 0, 0);
			toast.setDuration(duration);
			toast.show();
		}
	}

	@SuppressLint("InflateParams")
	public static void showToast(Context context, CharSequence text) {
		showToast(context, text, Gravity.CENTER, Toast.LENGTH_SHORT);
	}
	
	@SuppressLint("InflateParams")
	public static void showToast(Context context, CharSequence text, int duration) {
		showToast(context, text, Gravity.CENTER, duration);
	}

	@SuppressLint("InflateParams")
	public static void showBottomToast(Context context, CharSequence text) {
		showToast(context, text, Gravity.BOTTOM, Toast.LENGTH_SHORT);
	}

	@SuppressLint("InflateParams")
	public static void showTopToast(Context context, CharSequence text) {
		showToast(context, text, Gravity.TOP, Toast.LENGTH_SHORT);
	}
}
