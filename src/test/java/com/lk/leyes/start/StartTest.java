/*
 * Covers the app start: the splash screen's version check and update paths, the first-run intro,
 * the home page and the side menu. Tests change shared state through server.publishVersion,
 * SpStorage flags, the HTTP base URL and a system property, and each restores it in a finally
 * block so later tests start from the no-update setup. Timing is driven by pass, which is split
 * around the splash screen's 500 ms hand-off so that each test can check the moment just before
 * and just after it. Started activities are read from the Robolectric shadow, and follow is used
 * where the next screen must also be inspected.
 */
package com.lk.leyes.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.core.module.Entity.BannersEntity;
import com.core.module.dataStorage.SpStorage;
import com.core.module.http.CoreHttpVolley;
import com.core.module.map.MapLocation;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.GuideActivity;
import com.lk.leyes.activity.LeyCommunityActivity;
import com.lk.leyes.activity.LeyPrintActivity;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.MsgCenterActivity;
import com.lk.leyes.activity.SlidAddrActivity;
import com.lk.leyes.activity.SlidHelpActivity;
import com.lk.leyes.activity.SlidMapActivity;
import com.lk.leyes.activity.SlidOrdersActivity;
import com.lk.leyes.activity.SlidSettingActivity;
import com.lk.leyes.activity.SlidShareActivity;
import com.lk.leyes.activity.SlidWalletActivity;
import com.lk.leyes.activity.SplashActivity;
import com.lk.leyes.activity.butler.ButlerActivity;
import com.lk.leyes.common.CommDictAction;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertLoginDialog;
import com.lk.leyes.widget.AlertUpdateDialog;
import com.lk.leyes.widget.DownLoadDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

/** Start: splash and update check, first-run intro, home page, side menu. */
public class StartTest extends AppTestBase {

	/** Jobs 1 and 2: no newer version, config kept, Guide after 500 ms, its last page opens Main; the next run goes straight to Main. */
	@Test
	public void firstRunShowsTheIntroThenMainAndLaterRunsGoStraightToMain() {
		// Version 1 is published so the check finds nothing newer and shows no update dialog.
		server.publishVersion(1, "1.0", "0", "");
		SplashActivity splash = start(SplashActivity.class, null);
		// the server's numberLimit (20), not the asset's 9, and the answer is kept for the next start
		waitUntil("server config", () -> ConfigManager.getInstance().getNumberLimit() == 20);
		assertEquals(20, JSON.parseObject(SpStorage.getString(app(), CommDictAction.Sp_App_Config)).getIntValue("numberLimit"));
		assertNull(lastDialog());
		// Splitting the wait into 400 and then 100 ms checks that nothing starts early and that
		// the splash finishes at 500 ms.
		pass(400);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		pass(100);
		assertTrue(splash.isFinishing());
		GuideActivity guide = (GuideActivity) follow(splash);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Passing false jumps straight to the last page with no scroll animation, so its fragment
		// is current after one short pass.
		pager.setCurrentItem(2, false);
		pass(10);
		for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
			// Pages are told apart by the pager's fragment tag, and only the last one must show
			// the enter button.
			boolean last = f == pageAt(pager, 2);
			assertEquals(last ? View.VISIBLE : View.GONE, f.getView().findViewById(R.id.iv_in).getVisibility());
		}
		pageAt(pager, 2).getView().findViewById(R.id.iv_in).performClick();
		assertTrue(guide.isFinishing());
		assertTrue(follow(guide) instanceof MainActivity);

		// The second start must go to Main rather than the intro, since the intro was finished
		// above.
		SplashActivity again = start(SplashActivity.class, null);
		waitUntil("moving on", () -> {
			// Each check advances 100 ms, so the wait covers the splash delay in small steps.
			pass(100);
			return shadowOf(again).peekNextStartedActivity() != null;
		});
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 2: a rotation re-creates the intro pages from their saved state; the last keeps its button. */
	@Test
	public void introPagesComeBackAfterRecreation() {
		// The controller keeps the activity so that recreate can rebuild it from saved state.
		ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.guide_pager)).setCurrentItem(2, false);
		c.recreate();
		pass(10);
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.guide_pager);
		// After recreation the last page is found again by its pager tag and keeps its visible
		// button.
		assertEquals(View.VISIBLE, pageAt(pager, 2).getView().findViewById(R.id.iv_in).getVisibility());
	}

	/** Job 1: a forced update offers only "update"; updating downloads the server's file with progress and asks the system to install it. */
	@Test
	public void forcedUpdateDownloadsTheFileAndAsksToInstallIt() throws Exception {
		// Version 5 with flag "1" is newer and forced, so the dialog must offer no cancel.
		server.publishVersion(5, "1.5", "1", "修复已知问题");
		try {
			SplashActivity splash = start(SplashActivity.class, null);
			waitUntil("update dialog", () -> lastDialog() instanceof AlertUpdateDialog && lastDialog().isShowing());
			Dialog update = lastDialog();
			assertEquals("修复已知问题", text(update.getWindow().getDecorView(), R.id.tv_msg));
			assertEquals(View.GONE, update.findViewById(R.id.btn_cancel).getVisibility());
			update.findViewById(R.id.btn_positive).performClick();
			// Confirming closes the update dialog and opens the download dialog, which becomes the
			// last dialog.
			assertFalse(update.isShowing());
			assertTrue(lastDialog() instanceof DownLoadDialog);
			Dialog down = lastDialog();

			waitUntil("install asked", () -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent install = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent's data path is read back and compared byte for byte with the file
			// the server offers.
			byte[] saved = Files.readAllBytes(new File(install.getData().getPath()).toPath());
			assertTrue(Arrays.equals(server.file("download/leyes.apk"), saved));
			assertEquals(100, ((ProgressBar) down.findViewById(R.id.progressbar)).getProgress());
			assertEquals("100%", text(down.getWindow().getDecorView(), R.id.progressbar_text));
			assertFalse(down.isShowing());

			pass(1000); // forced: the app does not move on
			assertNull(shadowOf(splash).peekNextStartedActivity());
			assertFalse(splash.isFinishing());
		} finally {
			// Publishing version 1 again keeps the forced update from reaching later tests.
			server.publishVersion(1, "1.0", "0", "");
		}
	}

	/** Job 1: an optional update can be declined, and a failed check moves on too (after its toast). */
	@Test
	public void declinedUpdateAndFailedCheckMoveOnAfter500ms() {
		// Version 6 with flag "0" is newer but optional, so both buttons show.
		server.publishVersion(6, "1.6", "0", "新功能");
		// Marking the intro as finished makes the splash go to Main instead of the intro.
		SpStorage.putBoolean(app(), "isGuideFinish", true);
		try {
			SplashActivity splash = start(SplashActivity.class, null);
			waitUntil("update dialog", () -> lastDialog() instanceof AlertUpdateDialog && lastDialog().isShowing());
			assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.btn_positive).getVisibility());
			assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.btn_cancel).getVisibility());
			lastDialog().findViewById(R.id.btn_cancel).performClick();
			// 499 ms brings nothing, and 1 ms more starts Main, so a cancel moves on after exactly
			// 500 ms.
			pass(499);
			assertNull(shadowOf(splash).peekNextStartedActivity());
			pass(1);
			assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

			// Port 1 on the loopback address should refuse the connection, so the version check
			// fails.
			CoreHttpVolley.getInstance().setBaseUrl("http://127.0.0.1:1/");
			// Clearing earlier toasts makes lastToast null until the failed check shows its own.
			ShadowToast.reset();
			SplashActivity failed = start(SplashActivity.class, null);
			waitUntil("error toast", () -> lastToast() != null);
			pass(499);
			assertNull(shadowOf(failed).peekNextStartedActivity());
			pass(1);
			assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

			// a failed download closes its dialog, says so and moves on as a cancel does
			CoreHttpVolley.getInstance().setBaseUrl(server.baseUrl());
			SplashActivity update = start(SplashActivity.class, null);
			waitUntil("update dialog", () -> lastDialog() instanceof AlertUpdateDialog && lastDialog().isShowing());
			// With the server set down, the download fails; the finally resets it even if the wait
			// times out.
			server.setDown(true);
			try {
				lastDialog().findViewById(R.id.btn_positive).performClick();
				Dialog down = lastDialog();
				waitUntil("download failed", () -> !down.isShowing());
			} finally {
				server.setDown(false);
			}
			// The failed download shows the network-failure toast and then moves on after 500 ms,
			// as a cancel does.
			assertEquals("网络连接失败，请稍后重试", lastToast());
			pass(500);
			assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The base URL and version are restored so that later tests reach the server with no
			// update pending.
			CoreHttpVolley.getInstance().setBaseUrl(server.baseUrl());
			server.publishVersion(1, "1.0", "0", "");
		}
	}

	/** Job 3: the banners flow by themselves, a tap opens the shown banner's page; the tiles open their screens, messages only after login. */
	@Test
	public void homeBannersFlowAndTilesOpenTheirScreens() {
		MainActivity main = start(MainActivity.class, null);
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		int banners = ConfigManager.getInstance().getBanners().size();
		assertEquals(banners, flow.getViewsCount()); // one dot per banner
		int first = flow.getSelectedItemPosition();
		// 4500 ms of flow time must move the banner on by exactly one.
		pass(4500);
		assertEquals(first + 1, flow.getSelectedItemPosition());
		// The flow position keeps counting, so the banner list index wraps: with 3 banners and
		// first at 2, position 3 maps to banner 0.
		BannersEntity shown = ConfigManager.getInstance().getBanners().get((first + 1) % banners);
		flow.getSelectedView().performClick();
		assertTrue(shadowOf(main).peekNextStartedActivity().getStringExtra("Web_URL").endsWith("/" + shown.getLinkUrl()));
		// The captured intent is replayed into a controller so that its pause and resume can be
		// driven.
		ActivityController<BaseWebActivity> page = Robolectric.buildActivity(BaseWebActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity web = page.get();
		assertEquals("乐E生活", text(web.getWindow().getDecorView(), R.id.top_title));
		// leaving the page and coming back resumes its WebView
		page.pause().resume();
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).wasOnResumeCalled());

		// Tiles and screens are parallel arrays, so index i pairs each tile with the screen it
		// must open.
		int[] tiles = { R.id.tv_wash, R.id.tv_print, R.id.tv_butler };
		Class<?>[] screens = { LeyWashActivity.class, LeyPrintActivity.class, ButlerActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i], follow(main).getClass());
		}

		main.findViewById(R.id.tv_msg_center).performClick();
		// Without a login the message tile starts nothing and shows the login dialog instead.
		assertNull(shadowOf(main).peekNextStartedActivity());
		loginThroughDialog("13983000001");
		// After logging in through the dialog, the message center opens by itself.
		assertTrue(follow(main) instanceof MsgCenterActivity);
		main.findViewById(R.id.tv_msg_center).performClick();
		assertEquals(MsgCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 4: the side menu shows the login button, the located city and the menu entries; an entry needing login asks for it first. */
	@Test
	public void sideMenuShowsLoginCityAndEntriesAndAsksLoginFirst() {
		server.publishVersion(1, "1.0", "0", "");
		SpStorage.putBoolean(app(), "isGuideFinish", true);
		// The test sets this property and expects the side menu to show it as the located city;
		// the finally puts back the other city.
		System.setProperty("leyes.location.city", "天津市");
		try {
			// The splash is started again so that Main is reached through the same hand-off as a
			// real start.
			SplashActivity splash = start(SplashActivity.class, null);
			waitUntil("moving on", () -> {
				pass(100);
				return shadowOf(splash).peekNextStartedActivity() != null;
			});
			MainActivity main = (MainActivity) follow(splash);
			main.findViewById(R.id.frag_top_left).performClick();
			assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
			assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
			assertEquals("天津市", text(main.getWindow().getDecorView(), R.id.tv_address));

			ListView list = (ListView) main.findViewById(R.id.listView);
			String[] names = { "我的订单", "地址管理", "我的钱包", "乐社区", "网点分布", "自助终端", "分享", "帮助", "设置" };
			// The nine names are checked in order, and each row is built through the adapter, so
			// no layout is needed.
			assertEquals(names.length, list.getAdapter().getCount());
			for (int i = 0; i < names.length; i++) {
				assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.tv_name));
			}
			// the menu file is decoded whole, so a name across a read boundary comes through as written
			assertEquals("客服热线", ConfigManager.getInstance().getSlidMenu().get(8).getMenuSubList().get(1).getMenuName());

			clickItem(list, 0); // 我的订单 needs login
			assertTrue(lastDialog() instanceof AlertLoginDialog && lastDialog().isShowing());
			assertNull(shadowOf(main).peekNextStartedActivity());
			lastDialog().dismiss();
			clickItem(list, 3); // 乐社区 does not
			assertTrue(follow(main) instanceof LeyCommunityActivity);
			clickItem(list, 4); // 网点分布 is a web page
			assertEquals("网点分布", text(follow(main).getWindow().getDecorView(), R.id.top_title));

			main.findViewById(R.id.btn_login).performClick();
			loginThroughDialog("13984000001");
			assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
			// After login the login button hides and the menu header shows the account's user
			// name.
			assertEquals("乐洗用户0001", text(main.getWindow().getDecorView(), R.id.tv_userid));
			// logged in, each entry opens its screen
			Class<?>[] screens = { SlidOrdersActivity.class, SlidAddrActivity.class, SlidWalletActivity.class,
					LeyCommunityActivity.class, BaseWebActivity.class, SlidMapActivity.class, SlidShareActivity.class, SlidHelpActivity.class,
					SlidSettingActivity.class };
			for (int i = 0; i < screens.length; i++) {
				clickItem(list, i);
				assertEquals(screens[i], follow(main).getClass());
			}
		} finally {
			System.setProperty("leyes.location.city", "北京市");
		}
	}


	/**
	 * Finds a pager page by the "android:switcher:<pager id>:<position>" tag that
	 * FragmentPagerAdapter gives its fragments; position 2 ends in ":2", and null comes back if
	 * that page was never created.
	 */
	private static Fragment pageAt(ViewPager pager, int position) {
		FragmentActivity a = (FragmentActivity) pager.getContext();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}

	/**
	 * Builds a fresh row through the adapter, not a laid-out child, so any position can be clicked
	 * without scrolling; the position also serves as the id.
	 */
	private static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Logs in through the login dialog shown last: the code button (it reacts to a touch), then the code the server sent. */
	private static void loginThroughDialog(String phone) {
		// The dialog must already be showing, so callers click whatever opens it first.
		Dialog d = lastDialog();
		assertTrue(d instanceof AlertLoginDialog && d.isShowing());
		loginInDialog(d, phone, true);
		// The dialog closing marks a completed login.
		waitUntil("logged in", () -> !d.isShowing());
	}
}
