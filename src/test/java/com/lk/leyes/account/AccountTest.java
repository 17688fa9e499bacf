/*
 * Drives the account screens under Robolectric against the replacement server. The tests cover
 * logging in through the side menu's dialog and keeping that login across a fresh BaseApplication,
 * logging out by hand or when the server rejects a stale validId, a settings list that changes
 * with the login state, a recommendation code that grants points only once, and a login dialog on
 * every guarded entry. Each test uses a different phone number. The helpers build list rows
 * through the adapter's getView, so they read rows that the ListView has not laid out.
 */
package com.lk.leyes.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.core.module.dataStorage.SpStorage;
import com.core.module.http.BaseParameter;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.SlidSettingActivity;
import com.lk.leyes.activity.butler.ButlerActivity;
import com.lk.leyes.application.BaseApplication;
import com.lk.leyes.user.UserManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertLoginDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in / register, log out, the settings menu, recommendation codes. */
public class AccountTest extends AppTestBase {

	@Test
	public void logInFromTheSideMenuAndStayLoggedInAfterARestart() throws Exception {
		String phone = "13951000001";
		// the side menu is one fragment that moves to each new home screen, with its dialog
		start(MainActivity.class, new Intent()).findViewById(R.id.btn_login).performClick();
		// Dismissed before a second MainActivity starts, so the assertSame below can show that the
		// next dialog belongs to the new activity and not to the first.
		lastDialog().dismiss();
		MainActivity main = start(MainActivity.class, new Intent());
		View loginButton = main.findViewById(R.id.btn_login);
		assertEquals(View.VISIBLE, loginButton.getVisibility());
		loginButton.performClick();
		Dialog d = lastDialog();
		assertTrue(d.isShowing());
		assertSame(main, ((ContextWrapper) d.getContext()).getBaseContext());
		EditText phoneBox = (EditText) d.findViewById(R.id.et_userid);
		EditText codeBox = (EditText) d.findViewById(R.id.et_verify);
		TextView sms = (TextView) d.findViewById(R.id.btn_sms);
		View confirm = d.findViewById(R.id.btn_positive);
		confirm.performClick();
		// With an empty phone field, confirm is refused before any request is sent.
		assertEquals("请填写登录手机号码", lastToast());
		touch(sms);
		assertEquals("请输入正确的手机号码", lastToast());
		// Ten digits, one short of a phone number, is still refused, and the button keeps its
		// label because no countdown started.
		phoneBox.setText("1395100000");
		// Cleared so that the next assertion reads a new toast and not the earlier one with the
		// same text.
		ShadowToast.reset();
		touch(sms);
		assertEquals("请输入正确的手机号码", lastToast());
		assertEquals("获取验证码", sms.getText().toString());

		phoneBox.setText(phone);
		touch(sms);
		// The sent-code toast carries the code itself, which the assertion compares with the code
		// the server holds.
		waitUntil("code sent", () -> lastToast() != null && lastToast().startsWith("验证码已发送"));
		String code = server.pendingCode(phone);
		assertTrue(lastToast().endsWith(code));
		assertEquals("59秒后重发", sms.getText().toString());
		// Advances only the main looper's clock; the countdown moves one second per step.
		pass(1000);
		assertEquals("58秒后重发", sms.getText().toString());

		// Picks a code that surely differs from the real one: 000000, or 111111 when 000000 is the
		// real code.
		codeBox.setText("000000".equals(code) ? "111111" : "000000");
		confirm.performClick();
		waitUntil("wrong code refused", () -> "验证码错误".equals(lastToast()));
		assertFalse(UserManager.isLogin);
		assertEquals(View.VISIBLE, loginButton.getVisibility());

		codeBox.setText(code);
		confirm.performClick();
		waitUntil("logged in", () -> UserManager.isLogin && !d.isShowing());
		// registe must send the push registration ID, which the server stores per phone.
		assertEquals(JPushInterface.getRegistrationID(app()), server.registrationID(phone));
		assertEquals("乐洗用户0001", text(main.findViewById(R.id.main_sliding), R.id.tv_userid));
		assertEquals(View.GONE, loginButton.getVisibility());

		// a new start of the app reads the user back from SharedPreferences
		UserManager.isLogin = false;
		BaseParameter.getInstance(app()).getParamter().remove("validId");
		assertTrue(SpStorage.getString(app(), "Login_User").contains(server.validId(phone)));
		BaseApplication again = new BaseApplication();
		// attachBaseContext is protected, so reflection gives the new BaseApplication the test
		// app's context before onCreate reads the stored user back.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(again, app().getBaseContext());
		again.onCreate();
		assertTrue(UserManager.isLogin);
		assertEquals(server.validId(phone), BaseParameter.getInstance(app()).getParamter().getString("validId"));
		MainActivity next = start(MainActivity.class, new Intent());
		assertEquals("乐洗用户0001", text(next.findViewById(R.id.main_sliding), R.id.tv_userid));
	}

	@Test
	public void logOutFromSettingsAndWhenTheServerForgetsTheSession() {
		login("13951000002");
		MainActivity main = start(MainActivity.class, new Intent());
		SlidSettingActivity settings = openSettings(main);
		ListView items = (ListView) settings.findViewById(R.id.listView);
		// Logged in, the list has five entries and logout is the fifth; see the settings test for
		// the full order.
		assertEquals("退出登录", names(items).get(4));
		clickItem(items, 4);
		Dialog confirm = lastDialog();
		assertEquals("确定要退出登录吗？", text(confirm.getWindow().getDecorView(), R.id.tv_msg));
		confirm.findViewById(R.id.btn_positive).performClick();
		assertFalse(UserManager.isLogin);
		// Logout empties the stored user as well as the flag.
		assertEquals("", SpStorage.getString(app(), "Login_User"));
		assertTrue(settings.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_userid).getVisibility());
		// the session token went with the logout, and a wrong code opens nothing
		final JSONObject[] assets = new JSONObject[1];
		CsiiHttp.requstLoginPost("queryAssets", null, new Answer(assets));
		waitUntil("queryAssets", () -> assets[0] != null);
		// After logout a login-only request gets status 000001, which shows that the session token
		// was dropped.
		assertEquals("000001", assets[0].getString("status"));
		main.findViewById(R.id.tv_msg_center).performClick();
		Dialog login = lastDialog();
		loginInDialog(login, "13951000002", false);
		waitUntil("wrong code refused", () -> "验证码错误".equals(lastToast()));
		assertTrue(login.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// a validId the server no longer knows: the next json/security/ answer is 000001
		JSONObject stale = new JSONObject();
		stale.put("validId", "expired0000");
		stale.put("username", "旧用户");
		// Stores a user whose validId the server does not know, then submits a recommendation code
		// so that the server's refusal is what logs the user out.
		UserManager.getInstance().setUser(app(), stale);
		settings = openSettings(main);
		clickItem((ListView) settings.findViewById(R.id.listView), 0);
		// Runs the work the entry posted, so that the code page's views exist before they are
		// looked up.
		pass(0);
		((EditText) settings.findViewById(R.id.et_code)).setText("LEYES2015");
		settings.findViewById(R.id.btn_submit).performClick();
		waitUntil("logged out", () -> !UserManager.isLogin);
		assertEquals("用户未登录或登录已失效,请重新登录！", lastToast());
		// A rejected session also starts MainActivity again and shows the login button.
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void settingsEntriesFollowTheLoginState() {
		MainActivity main = start(MainActivity.class, new Intent());
		SlidSettingActivity settings = openSettings(main);
		assertEquals("设置", text(settings.getWindow().getDecorView(), R.id.top_title));
		ListView items = (ListView) settings.findViewById(R.id.listView);
		assertEquals(Arrays.asList("客服热线", "服务协议", "关于乐易"), names(items));

		clickItem(items, 0);
		Dialog call = lastDialog();
		assertEquals("4000000000", text(call.getWindow().getDecorView(), R.id.tv_msg));
		// Nothing is dialled until the dialog is confirmed.
		assertNull(shadowOf(settings).getNextStartedActivity());
		call.findViewById(R.id.btn_positive).performClick();
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		clickItem(items, 1);
		BaseWebActivity protocol = (BaseWebActivity) follow(settings);
		assertEquals("服务协议", text(protocol.getWindow().getDecorView(), R.id.top_title));
		assertTrue(protocol.getIntent().getStringExtra("Web_URL").endsWith("activity/app_protocol.html"));
		clickItem(items, 2);
		BaseWebActivity about = (BaseWebActivity) follow(settings);
		assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.top_title));
		assertTrue(about.getIntent().getStringExtra("Web_URL").endsWith("activity/app_about.html"));

		login("13951000003");
		settings = openSettings(main);
		// After login, the recommendation entry comes first and logout comes last.
		assertEquals(Arrays.asList("推荐码", "客服热线", "服务协议", "关于乐易", "退出登录"),
				names((ListView) settings.findViewById(R.id.listView)));
	}

	@Test
	public void recommendationCodeAddsItsPoints() {
		String phone = "13951000004";
		login(phone);
		SlidSettingActivity settings = openSettings(start(MainActivity.class, new Intent()));
		clickItem((ListView) settings.findViewById(R.id.listView), 0);
		pass(0);
		assertEquals("推荐码", text(settings.getWindow().getDecorView(), R.id.top_title));
		EditText code = (EditText) settings.findViewById(R.id.et_code);
		View submit = settings.findViewById(R.id.btn_submit);
		code.setText("WELCOME100");
		submit.performClick();
		waitUntil("points granted", () -> "您已成功获取100积分".equals(lastToast()));
		// Checked both on the server and through queryAssets, which the app uses for the balance.
		assertEquals(100, server.integral(phone));
		final JSONObject[] assets = new JSONObject[1];
		CsiiHttp.requstLoginPost("queryAssets", null, new Answer(assets));
		waitUntil("queryAssets", () -> assets[0] != null);
		assertEquals(100, assets[0].getIntValue("integral"));

		// The same code submitted again is refused, and an unknown code is refused too; neither
		// changes the points or ends the login.
		submit.performClick();
		waitUntil("used twice", () -> "您已使用过该推荐码".equals(lastToast()));
		code.setText("NOSUCHCODE");
		submit.performClick();
		waitUntil("unknown code", () -> "推荐码无效".equals(lastToast()));
		assertEquals(100, server.integral(phone));
		assertTrue(UserManager.isLogin);
	}

	@Test
	public void everyEntryThatNeedsLoginAsksForIt() {
		MainActivity main = start(MainActivity.class, new Intent());
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Menu entries are found by name, so the test does not depend on their order.
		clickItem(menu, names(menu).indexOf("我的订单"));
		asksLogin(main);
		main.findViewById(R.id.tv_msg_center).performClick();
		asksLogin(main);
		LeyWashActivity wash = start(LeyWashActivity.class, new Intent());
		wash.findViewById(R.id.swv_wash).performClick();
		asksLogin(wash);
		clickItem((ListView) wash.findViewById(R.id.listView), 1);
		asksLogin(wash);
		ButlerActivity butler = start(ButlerActivity.class, new Intent());
		butler.findViewById(R.id.ll_butler_call).performClick();
		asksLogin(butler);
		butler.findViewById(R.id.btn_butler_my_order).performClick();
		asksLogin(butler);
	}

	/**
	 * Requires the latest dialog to be a showing AlertLoginDialog and no screen to have started.
	 * Dismissing it means the next check fails if its entry shows no new dialog, because
	 * lastDialog would then return this dismissed one.
	 */
	private static void asksLogin(Activity from) {
		Dialog d = lastDialog();
		assertTrue(d instanceof AlertLoginDialog && d.isShowing());
		assertNull(shadowOf(from).getNextStartedActivity());
		d.dismiss();
	}

	/** The side menu's settings entry, as the user taps it. */
	private static SlidSettingActivity openSettings(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.listView);
		clickItem(menu, names(menu).indexOf("设置"));
		return (SlidSettingActivity) follow(main);
	}

	private static void clickItem(ListView list, int position) {
		// Builds the row through the adapter and passes its position as the id, as a tap on a
		// laid-out row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each row's tv_name label, which gives the entries in adapter order.
			out.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
		}
		return out;
	}

	/** SmsButton sends on the touch itself (it consumes the events, so no click listener runs). */
	private static void touch(View v) {
		// Sends a DOWN and then an UP; a click listener would not run, because SmsButton consumes
		// the events.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

}
