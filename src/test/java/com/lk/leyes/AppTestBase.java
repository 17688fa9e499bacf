package com.lk.leyes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.BaseParameter;
import com.core.module.http.CoreHttpVolley;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.user.UserManager;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * Starts the replacement server once, points the app at it (the settings of the README) before
 * Robolectric builds BaseApplication, and offers the waits the screens' background requests need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = ReplacementServer.start();
		}
		System.setProperty("leyes.baseUrl", server.baseUrl());
		System.setProperty("leyes.server.hours", "00:00-23:59");
		System.setProperty("leyes.location.address", "北京市朝阳区建国路1号");
		System.setProperty("leyes.location.city", "北京市");
		// the code's fixed image hosts reach the server through the JVM's HTTP proxy; 127.0.0.1 stays direct
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()));
	}

	/**
	 * The app's singletons outlive a test in this JVM; a real process would start without a user
	 * and without answers still on their way.
	 */
	@After
	public void forgetUser() {
		CoreHttpVolley.getInstance().cancelAll();
		UserManager.getInstance().clearUser(app());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and lets background requests answer) until the condition holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** Pulls up for the next page while the server is down, until the failed request ends. */
	protected static void failedPullUp(PullToRefreshListView lv) {
		server.setDown(true);
		try {
			lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
			waitUntil("failed next page", () -> {
				pass(50);
				return !lv.isRefreshing();
			});
		} finally {
			server.setDown(false);
		}
	}

	/** Lets the given time pass on the main looper's clock. */
	protected static void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Runs the activity the given one started last, as the system would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in as the login dialog does: a code from getVerifyCode, then registe. */
	protected static void login(final String phone) {
		final JSONObject[] got = new JSONObject[1];
		JSONObject p = new JSONObject();
		p.put("phoneNumber", phone);
		CsiiHttp.requstPost("getVerifyCode", p, new Answer(got));
		waitUntil("getVerifyCode", () -> got[0] != null);
		JSONObject q = new JSONObject();
		q.put("phoneNumber", phone);
		q.put("verifyId", got[0].getString("verifyId"));
		q.put("securityCode", server.pendingCode(phone));
		got[0] = null;
		CsiiHttp.requstPost("registe", q, new Answer(got));
		waitUntil("registe", () -> got[0] != null);
		UserManager.getInstance().setUser(app(), got[0]);
	}

	/**
	 * Logs in through a shown login dialog as a user does: the phone, the code button (it reacts to
	 * a touch), then the code the server sent (or a wrong one), then confirm.
	 */
	protected static void loginInDialog(Dialog login, String phone, boolean rightCode) {
		((EditText) login.findViewById(R.id.et_userid)).setText(phone);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.btn_sms).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitUntil("sms code", () -> ShadowToast.shownToastCount() > toasts);
		String code = server.pendingCode(phone);
		((EditText) login.findViewById(R.id.et_verify)).setText(rightCode ? code : "000000".equals(code) ? "111111" : "000000");
		login.findViewById(R.id.btn_positive).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast; ToastUtils shows it in its own view. */
	protected static String lastToast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			return text(t.getView(), R.id.tv_toast);
		}
		return ShadowToast.getTextOfLatestToast().toString();
	}

	protected static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Keeps an answer, success or error, of a request sent through CsiiHttp. */
	protected static class Answer implements ResultInterface<JSONObject> {
		private final JSONObject[] box;

		public Answer(JSONObject[] box) {
			this.box = box;
		}

		@Override
		public void onSuccess(JSONObject response) {
			box[0] = response;
		}

		@Override
		public void onError(JSONObject errorMsg) {
			box[0] = errorMsg;
		}
	}
}
