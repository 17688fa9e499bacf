/*
 * Drives the message center and the community feed through their real screens under Robolectric,
 * against the `server` seeded with messages per phone number and type. From the assertions, types
 * 0, 1 and 2 land on the community, mine and discount tabs, and pager pages 0 to 3 are all,
 * community, mine and discount. Paging is triggered by faking a scroll that stops on the last row
 * (`lastRow`), and failures come from switching the server down. `badge` reads a tab's count only
 * while it is visible. `list` finds a page's fragment by its simple class name and waits until
 * that fragment has a view.
 */
package com.lk.leyes.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import static com.lk.leyes.butler.ButlerTest.*;
import com.lk.leyes.activity.LeyCommunityActivity;
import com.lk.leyes.activity.MainActivity;
import com.lk.leyes.activity.MsgCenterActivity;
import com.lk.leyes.activity.MsgDetailActivity;
import com.lk.leyes.widget.AlertLoginDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33 (message center) and 34 (community feed), through the real screens. */
public class MsgTest extends AppTestBase {

	@Test
	public void messageCenterFromHomeTile() throws Exception {
		// Each test seeds messages under its own number, so counts seen in one test do not include
		// another test's messages.
		String phone = "13965200001";
		Activity main = start(MainActivity.class, null);
		pass(0);
		main.findViewById(R.id.tv_msg_center).performClick();
		// Before login the tile only shows the login dialog and starts no screen.
		assertTrue(lastDialog() instanceof AlertLoginDialog && lastDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		lastDialog().dismiss();
		login(phone);
		// One message of each type 0, 1 and 2, so the all badge should read 3 and each tab's badge
		// 1.
		server.sendMessage(phone, 0, "社区活动", "周末社区义卖");
		server.sendMessage(phone, 1, "订单已完成", "您的管家服务已完成");
		// An 8x8 PNG is attached only to the third message, so only its row shows a preview image
		// and the others keep it GONE.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String id = server.sendMessage(phone, 2, "优惠券到账", "送您一张5元洗衣券", png.toByteArray());

		main.findViewById(R.id.tv_msg_center).performClick();
		ActivityController<?> centerC = next(main);
		FragmentActivity center = (FragmentActivity) centerC.get();
		// The center loads its counts in the background, so the first count is polled before the
		// others are read directly.
		waitUntil("unread counts", () -> "3".equals(badge(center, R.id.nav_msg_all)));
		assertEquals("1", badge(center, R.id.nav_msg_community));
		assertEquals("1", badge(center, R.id.nav_msg_mine));
		assertEquals("1", badge(center, R.id.nav_msg_discount));
		assertEquals("全部", text(center.findViewById(R.id.nav_msg_all), R.id.nav_text));

		PullToRefreshListView all = list(center, 0);
		waitUntil("all messages", () -> rows(all) == 3);
		// Rows are newest first, so row 0 is the last message sent, the one with the image.
		View row = row(all, 0);
		assertEquals("优惠券到账", text(row, R.id.msg_list_title));
		assertEquals("未读", text(row, R.id.msg_list_isread));
		assertTrue(text(row, R.id.msg_list_time).length() > 0);
		ImageView img = (ImageView) row.findViewById(R.id.msg_list_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		waitUntil("preview image", () -> img.getDrawable() != null);
		assertEquals(View.GONE, row(all, 1).findViewById(R.id.msg_list_img).getVisibility());

		ListView l = all.getRefreshableView();
		// Position 1 reaches data row 0, as the next assertion on `row(all, 0)` shows.
		l.performItemClick(row, 1, 0);
		// The row is marked read locally at once, before the detail screen even loads.
		assertEquals("已读", text(row(all, 0), R.id.msg_list_isread));
		// Peeking leaves the intent queued, so `follow` can still start the detail screen from it.
		Intent open = shadowOf(center).peekNextStartedActivity();
		assertEquals(id, open.getStringExtra("messageId"));
		Activity detail = follow(center);
		assertTrue(detail instanceof MsgDetailActivity);
		View d = detail.getWindow().getDecorView();
		waitUntil("detail", () -> "优惠券到账".equals(text(d, R.id.tv_msg_detail_title)));
		assertEquals("送您一张5元洗衣券", text(d, R.id.tv_msg_detail_content));
		assertTrue(text(d, R.id.tv_msg_detail_time).length() > 0);

		// back in the center the server counts it read
		centerC.pause().resume();
		// After pause and resume the counts are fetched again: 3 unread minus the one opened gives
		// 2. The discount count drops to 0, so its badge is hidden rather than showing 0.
		waitUntil("unread after reading", () -> "2".equals(badge(center, R.id.nav_msg_all)));
		assertEquals(View.GONE, center.findViewById(R.id.nav_msg_discount).findViewById(R.id.msg_num).getVisibility());

		// each tab lists its own type
		center.findViewById(R.id.nav_msg_mine).performClick();
		// The mine tab is pager item 2, the same index that `list` uses for it.
		assertEquals(2, ((ViewPager) center.findViewById(R.id.msg_pager)).getCurrentItem());
		PullToRefreshListView mine = list(center, 2);
		waitUntil("mine", () -> rows(mine) == 1);
		assertEquals("订单已完成", text(row(mine, 0), R.id.msg_list_title));
		center.findViewById(R.id.nav_msg_community).performClick();
		PullToRefreshListView community = list(center, 1);
		waitUntil("community", () -> rows(community) == 1);
		assertEquals("社区活动", text(row(community, 0), R.id.msg_list_title));
		center.findViewById(R.id.nav_msg_discount).performClick();
		PullToRefreshListView discount = list(center, 3);
		waitUntil("discount", () -> rows(discount) == 1);
		// The discount message opened earlier also reads as read in its own tab.
		assertEquals("已读", text(row(discount, 0), R.id.msg_list_isread));
	}

	@Test
	public void messageListLoadsOnLastRowUntilTheEnd() {
		String phone = "13965200002";
		login(phone);
		// Twelve type-1 messages: a full page of 10 plus 2 left over for page 2.
		for (int i = 1; i <= 12; i++) {
			server.sendMessage(phone, 1, "通知" + i, "内容" + i);
		}
		FragmentActivity center = start(MsgCenterActivity.class, null);
		center.findViewById(R.id.nav_msg_mine).performClick();
		PullToRefreshListView mine = list(center, 2);
		waitUntil("page 1", () -> rows(mine) == 10);
		// Newest first, so the last one sent heads page 1.
		assertEquals("通知12", text(row(mine, 0), R.id.msg_list_title));
		// Bringing the last row on screen asks for the next page, which appends the remaining 2.
		lastRow(mine);
		waitUntil("page 2", () -> rows(mine) == 12);
		assertEquals("通知1", text(row(mine, 11), R.id.msg_list_title));
		// This third page comes back empty; only the loading dialog closing is waited for, and the
		// count stays at 12.
		lastRow(mine);
		waitUntil("empty page", () -> !lastDialog().isShowing());
		assertEquals(12, rows(mine));
		// Cleared so that the toast read next can only come from this scroll.
		ShadowToast.reset();
		lastRow(mine);
		// Read without waiting, so the toast is shown during the scroll itself, after the empty
		// page has been seen.
		assertEquals("已加载全部", lastToast());

		server.sendMessage(phone, 1, "通知13", "内容13");
		// A pull refresh starts again from page 1: 10 rows, with the new message on top.
		mine.setRefreshing();
		waitUntil("refreshed", () -> rows(mine) == 10 && "通知13".equals(text(row(mine, 0), R.id.msg_list_title)));
	}

	@Test
	public void failedNextPageIsAskedForAgain() {
		String phone = "13965200003";
		login(phone);
		// Eleven messages of each of the three types: every tab has 11 or more, so each has a
		// second page, and the all tab has 33.
		for (int t = 0; t <= 2; t++) {
			for (int i = 1; i <= 11; i++) {
				server.sendMessage(phone, t, t + "-" + i, "内容");
			}
		}
		FragmentActivity center = start(MsgCenterActivity.class, null);
		int[] tabs = { R.id.nav_msg_all, R.id.nav_msg_community, R.id.nav_msg_mine, R.id.nav_msg_discount };
		// `p` indexes both the tab ids and the pager page, which share one order.
		for (int p = 0; p < tabs.length; p++) {
			center.findViewById(tabs[p]).performClick();
			PullToRefreshListView lv = list(center, p);
			// the neighbour page's first load has answered too
			waitUntil("page 1", () -> rows(lv) == 10 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
			// While the server is down the page-2 request fails; `finally` brings it back up even
			// if the wait below throws.
			server.setDown(true);
			try {
				lastRow(lv);
				waitUntil("failed page 2", () -> !lastDialog().isShowing());
			} finally {
				server.setDown(false);
			}
			// The scroll after the failure must ask for page 2 again, and `rows > 10` proves it
			// did.
			lastRow(lv);
			// Row 10 is the 11th and oldest row of a single-type tab. For `p` = 2 (mine, type 1)
			// that is "1-1". The all tab instead shows "2-1", the oldest of the discount messages
			// sent last.
			waitUntil("page 2", () -> !lastDialog().isShowing() && rows(lv) > 10);
			// the all tab's newest 11 are the discount ones
			assertEquals((p == 0 ? 2 : p - 1) + "-1", text(row(lv, 10), R.id.msg_list_title));
		}

		// the all tab swiped far away and back: its rebuilt page shows page 1 once
		ViewPager pager = (ViewPager) center.findViewById(R.id.msg_pager);
		// Jumping without animation to page 3 and back to 0 makes page 0's view be built again.
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(0, false);
		PullToRefreshListView all = list(center, 0);
		// The wait accepts 10 or more rows, so the exact check after it would catch page 1 being
		// appended twice, which gives 20 rows.
		waitUntil("all again", () -> !lastDialog().isShowing() && rows(all) >= 10);
		assertEquals(10, rows(all));
	}

	@Test
	public void communityFeedPagesWithPull() {
		// No login is done first; the feed loads its first page on start.
		LeyCommunityActivity act = start(LeyCommunityActivity.class, null);
		PullToRefreshListView lv = (PullToRefreshListView) act.findViewById(R.id.listView);
		waitUntil("page 1", () -> rows(lv) == 10);
		assertEquals("冬季羽绒服清洗小贴士", text(row(lv, 0), R.id.tv_title));
		assertTrue(text(row(lv, 0), R.id.tv_content).length() > 0);
		// The time is compared as the exact text the row shows.
		assertEquals("2015-02-03 10:00", text(row(lv, 0), R.id.tv_time));
		// a failed pull-up: the next one asks for page 2 again
		failedPullUp(lv);
		// After `failedPullUp`, this pull from the end must fetch page 2, taking the rows from 10
		// to 12.
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("page 2", () -> rows(lv) == 12 && !lv.isRefreshing());
		// This pull gets an empty page and leaves the rows as they are.
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("end", () -> !lv.isRefreshing());
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		// Checked right after the pull: once the end is known, the toast appears without waiting
		// for any answer.
		assertEquals("已加载全部信息", lastToast());
		waitUntil("end again", () -> !lv.isRefreshing());
		assertEquals(12, rows(lv));
		// Pulling from the start reloads page 1 only, back to 10 rows.
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
		waitUntil("refreshed", () -> rows(lv) == 10 && !lv.isRefreshing());
	}

	// ---------------------------------------------------------------- helpers

	private static String badge(Activity a, int navId) {
		// Returns null while the count is hidden, so tests can tell a hidden badge from a shown
		// one by comparing the result.
		TextView n = (TextView) a.findViewById(navId).findViewById(R.id.msg_num);
		return n.getVisibility() == View.VISIBLE ? n.getText().toString() : null;
	}

	/** The list of the pager's page (0 all, 1 community, 2 mine, 3 discount). */
	private static PullToRefreshListView list(FragmentActivity a, int page) {
		// Indexed by the pager page number given in the method's doc.
		String[] names = { "MsgFirstLoadFragment", "MsgCommunityFragment", "MsgMineFragment", "MsgDiscountFragment" };
		// The page's fragment may not exist yet or may not have its view, so this waits for both
		// before reading the list.
		waitUntil("page " + page, () -> find(a, names[page]) != null && find(a, names[page]).getView() != null);
		return (PullToRefreshListView) find(a, names[page]).getView().findViewById(R.id.msg_list);
	}

	private static Fragment find(FragmentActivity a, String simpleName) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Entries in the fragment list can be null, so they are skipped.
			if (f != null && f.getClass().getSimpleName().equals(simpleName)) {
				return f;
			}
		}
		return null;
	}

	/** Scrolling stops with the last row on screen. */
	private static void lastRow(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		int total = l.getAdapter().getCount();
		// Reports row 0 as the first visible row and all `total` rows as visible, which puts the
		// last row on screen; the idle state that follows is when the list acts on reaching its
		// end.
		lv.onScroll(l, 0, total, total);
		lv.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
