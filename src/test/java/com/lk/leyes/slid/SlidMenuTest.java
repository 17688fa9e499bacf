/*
 * Drives the side menu's terminals, all-orders, wallet, share and photo-viewer screens under
 * Robolectric. It reuses rowAt, washOrder and printOrder from the address and help test, so orders
 * placed here go through the same requests. Each screen is checked through its widgets and the
 * intents it starts, with follow used where the next activity must also be inspected. loadedPage
 * and firstRow wait for fragments inside a pager to attach and fill before reading them.
 */
package com.lk.leyes.slid;

import static com.lk.leyes.slid.SlidAddrHelpTest.printOrder;
import static com.lk.leyes.slid.SlidAddrHelpTest.rowAt;
import static com.lk.leyes.slid.SlidAddrHelpTest.washOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.activity.SlidMapActivity;
import com.lk.leyes.activity.SlidOrdersActivity;
import com.lk.leyes.activity.SlidShareActivity;
import com.lk.leyes.activity.SlidWalletActivity;
import com.lk.leyes.frag.Leyprint.PrintOrderListFragment;
import com.lk.leyes.frag.Leywash.WashOrderListFragment;
import com.lk.leyes.frag.butler.ButlerOrderListFragment;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Test;

/** Side menu: terminals (job 28), all orders (29), wallet (30), share (31), photo viewer (32). */
public class SlidMenuTest extends AppTestBase {

	@Test
	public void terminalsPageAndATapShowsThePhoto() {
		// the side menu's terminal entry opens the list
		MainActivity main = start(MainActivity.class, new Intent());
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Row 5 of the side menu is the terminal entry, and clicking it must open the terminal map
		// screen.
		assertEquals("自助终端", text(rowAt(menu, 5), R.id.tv_name));
		menu.performItemClick(rowAt(menu, 5), 5, 5);
		SlidMapActivity act = (SlidMapActivity) follow(main);
		PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.listView);
		ListView lv = ptr.getRefreshableView();
		// one header row comes before the terminals
		waitUntil("page 1", () -> lv.getCount() == 1 + 10);
		// Position 1 is the first terminal, just below the header.
		assertEquals("乐易思自助终端·望京", text(rowAt(lv, 1), R.id.tv_name));
		assertEquals("北京市朝阳区望京SOHO T1大堂", text(rowAt(lv, 1), R.id.tv_address));
		ptr.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling from the end loads a second page of 2 more terminals, reaching 13 entries.
		waitUntil("page 2", () -> lv.getCount() == 1 + 12 && !ptr.isRefreshing());
		ptr.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("past the end", () -> !ptr.isRefreshing());
		// The third pull shows the all-loaded toast at once, before any wait, and the count stays
		// at 13.
		ptr.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals("已加载全部信息", lastToast());
		waitUntil("no more", () -> !ptr.isRefreshing());
		assertEquals(1 + 12, lv.getCount());
		ptr.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
		// Pulling from the start reloads only the first page, so the count returns to 11.
		waitUntil("reloaded", () -> lv.getCount() == 1 + 10 && !ptr.isRefreshing());

		// Position 3 is the third terminal, whose single photo URL the preview receives.
		lv.performItemClick(rowAt(lv, 3), 3, 3);
		Intent preview = shadowOf(act).peekNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		ArrayList<String> urls = preview.getStringArrayListExtra("urlList");
		assertEquals(1, urls.size());
		assertTrue(urls.get(0), urls.get(0).endsWith("/images/terminal/t03.jpg"));
		Activity photo = follow(act);
		assertEquals("1/1", text(photo.getWindow().getDecorView(), R.id.tv_current));
		// The preview shows "1/1" for the one URL and must load that picture with no failure text.
		loadedPage((PhotoPreviewActivity) photo, urls.get(0));
	}

	@Test
	public void allOrdersTabsShowWashPrintAndButler() throws Exception {
		// All three orders belong to this login, so each tab's list should carry the one just
		// placed.
		login("13972000002");
		String wash = washOrder();
		String print = printOrder();
		JSONObject[] got = new JSONObject[1];
		JSONObject p = new JSONObject();
		p.put("phoneNumber", "13800000000");
		p.put("username", "张先生");
		p.put("address", "北京市朝阳区望京街1号");
		// The butler order is placed here with the same contact fields that washOrder uses.
		CsiiHttp.requstLoginPost("generateManagerBespeakOrder", p, new Answer(got));
		waitUntil("butler order", () -> got[0] != null);
		String butler = got[0].getJSONObject("result").getString("orderNumber");

		SlidOrdersActivity act = start(SlidOrdersActivity.class, new Intent());
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager);
		// firstRow waits for each tab's list to fill before the tab is checked, reading position 1
		// of it.
		assertTrue(text(firstRow(act, WashOrderListFragment.class), R.id.tv_ordernum).contains(wash));
		act.findViewById(R.id.rb_printorder).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(text(firstRow(act, PrintOrderListFragment.class), R.id.tv_ordernum).contains(print));
		act.findViewById(R.id.rb_butlerorder).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(text(firstRow(act, ButlerOrderListFragment.class), R.id.tv_ordernum).contains(butler));
		// Setting the pager directly checks the other direction: the wash radio button follows the
		// page.
		pager.setCurrentItem(0);
		pass(10);
		assertTrue(((android.widget.RadioButton) act.findViewById(R.id.rb_washorder)).isChecked());
	}

	@Test
	public void walletShowsPointsAndTheirMoney() {
		String phone = "13972000003";
		login(phone);
		// Adding the difference sets the balance to exactly 250 whatever the account held; with 30
		// points it would add 220.
		server.addIntegral(phone, 250 - server.integral(phone));
		SlidWalletActivity act = start(SlidWalletActivity.class, new Intent());
		View root = act.getWindow().getDecorView();
		waitUntil("assets", () -> text(root, R.id.tv_wallet_integral).equals("250"));
		// At 0.01 per point, 250 points show as 2.50.
		assertEquals("可抵现金：2.50元", text(root, R.id.tv_wallet_money));
		assertEquals("每积分可抵0.01元", text(root, R.id.tv_wallet_ratio));
	}

	@Test
	public void shareHandsTheTextToTheSystem() {
		SlidShareActivity act = start(SlidShareActivity.class, new Intent());
		GridView grid = (GridView) act.findViewById(R.id.gv_share);
		// The share grid has six targets; position 1 is the one checked.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("朋友圈", text(rowAt(grid, 1), R.id.tv_name));
		grid.performItemClick(rowAt(grid, 1), 1, 1);
		// A tap starts a chooser wrapping an ACTION_SEND intent whose text is the app's share_text
		// string.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到朋友圈", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(act.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void photoViewerPagesThroughServerImages() throws Exception {
		login("13972000005");
		ArrayList<String> urls = new ArrayList<String>();
		// Each loop places a print order, and its uploaded file is fetched back as file0.jpg, the
		// name printOrder gives it.
		for (int i = 0; i < 3; i++) {
			urls.add(server.baseUrl() + "print/" + printOrder() + "/file0.jpg");
		}
		// currentIndex 1 opens the middle picture, shown one-based as "2/3".
		Intent i = new Intent().putExtra("currentIndex", 1).putStringArrayListExtra("urlList", urls);
		PhotoPreviewActivity act = start(PhotoPreviewActivity.class, i);
		View root = act.getWindow().getDecorView();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager);
		assertEquals("2/3", text(root, R.id.tv_current));
		assertEquals(1, pager.getCurrentItem());
		loadedPage(act, urls.get(1));
		pager.setCurrentItem(2);
		pass(10);
		assertEquals("3/3", text(root, R.id.tv_current));
		pager.setCurrentItem(0);
		pass(10);
		assertEquals("1/3", text(root, R.id.tv_current));
		act.findViewById(R.id.btn_back).performClick();
		assertTrue(act.isFinishing());
	}

	/** Waits until the viewer's page for the url has loaded its picture. */
	private static void loadedPage(PhotoPreviewActivity act, String url) {
		Fragment preview = act.getSupportFragmentManager().findFragmentByTag("1");
		View[] page = new View[1];
		waitUntil("image shown", () -> {
			for (Fragment f : preview.getChildFragmentManager().getFragments()) {
				if (f.getView() != null && url.equals(f.getArguments().getString("url"))) {
					page[0] = f.getView();
				}
			}
			return page[0] != null && page[0].findViewById(R.id.pb_image_loading).getVisibility() == View.GONE;
		});
		assertEquals(View.GONE, page[0].findViewById(R.id.tv_image_fail).getVisibility());
		assertNotNull(((android.widget.ImageView) page[0].findViewById(R.id.iv_image_full)).getDrawable());
	}

	/**
	 * Finds the fragment of the given class with a view, waits until its list holds more than one
	 * entry and returns the row at position 1.
	 */
	private static View firstRow(SlidOrdersActivity act, Class<? extends Fragment> cls) {
		ListView[] lv = new ListView[1];
		waitUntil(cls.getSimpleName(), () -> {
			for (Fragment f : act.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f) && f.getView() != null) {
					lv[0] = (ListView) f.getView().findViewById(android.R.id.list);
				}
			}
			return lv[0] != null && lv[0].getCount() > 1;
		});
		return rowAt(lv[0], 1);
	}
}
