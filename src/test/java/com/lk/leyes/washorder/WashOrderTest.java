/*
 * Tests the wash order list, order detail, the pay button and rating against the test server.
 * Static helpers book orders, move them forward and pay them by calling the http client and server
 * hooks directly, so each test puts its orders in a known state before it opens any screen.
 * openList opens the level-2 order list; ptr, list, rows and row then read it through its real
 * adapter, and reload waits out a pull-to-refresh. One test compares the number of live Volley
 * dispatcher threads before and after its detail screens are destroyed.
 */
package com.lk.leyes.washorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyEvaluateActivity;
import com.lk.leyes.activity.LeyEvaluateShowActivity;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.widget.WashProgressView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 14, 15 and 17: my wash orders, tracking one, rating a finished one and viewing the rating. */
public class WashOrderTest extends AppTestBase {

	/** Books a wash order as the new-address screen does; its order number. */
	static String book(String phone) {
		// Uses the same contact name and address as the form tests, so detail assertions can
		// expect them; the number comes from result.orderNumber.
		JSONObject p = new JSONObject();
		p.put("phoneNumber", phone);
		p.put("username", "王女士");
		p.put("address", "北京市朝阳区建国路1号");
		JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost("generateClothesOrder", p, new Answer(got));
		waitUntil("generateClothesOrder", () -> got[0] != null);
		return got[0].getJSONObject("result").getString("orderNumber");
	}

	/**
	 * Blocks until the reply for trans arrives, then returns it whole.
	 */
	static JSONObject call(String trans, JSONObject p) {
		JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost(trans, p, new Answer(got));
		waitUntil(trans, () -> got[0] != null);
		return got[0];
	}

	/** Staff finish the order and the user pays it all with points. */
	static void finishAndPay(String phone, String num) {
		// Five advances take a booked order to finished, per the method comment.
		for (int i = 0; i < 5; i++) {
			server.advanceWashOrder(num);
		}
		BigDecimal ratio = call("queryAssets", new JSONObject()).getBigDecimal("ratio");
		// The order price divided by the points ratio, truncated to an int; for example, price
		// 30.00 with ratio 0.01 gives 3000 points, and exactly that many are granted before
		// paying.
		int points = server.orderInfo(num).getBigDecimal("price").divide(ratio).intValue();
		server.addIntegral(phone, points);
		JSONObject p = new JSONObject();
		p.put("orderNum", num);
		p.put("payWhat", 2);
		p.put("integralNum", points);
		assertEquals("000000", call("integralPay", p).getString("status"));
	}

	/** The wash screen, then "my orders" on its guide list, as a logged-in user taps it. */
	static ActivityController<LeyWashActivity> openList() {
		ActivityController<LeyWashActivity> c = Robolectric.buildActivity(LeyWashActivity.class).setup();
		ListView guide = c.get().findViewById(R.id.listView);
		// Guide row 1 is "my orders"; it is clicked through the laid-out child view.
		guide.performItemClick(guide.getChildAt(1), 1, 1);
		// Waits until the list fragment exists and shows at least one order.
		waitUntil("the order list", () -> ptr(c.get()) != null && rows(c.get()) > 0);
		return c;
	}

	/** The order list of the level-2 fragment (the guide's list stays behind it, hidden). */
	static PullToRefreshListView ptr(Activity a) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("2");
		// Returns null until the fragment and its view exist, so waits can poll it safely.
		return f == null || f.getView() == null ? null : (PullToRefreshListView) f.getView().findViewById(R.id.listView);
	}

	static ListView list(Activity a) {
		return ptr(a).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView lv = list(a);
		// Header views are subtracted so that only order rows are counted.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** The row the list shows for the order with this number (built by the real adapter). */
	static View row(Activity a, String num) {
		ListView lv = list(a);
		// Starts after the headers and builds each row view fresh; the matched row keeps its
		// adapter position in the tag keyed R.id.listView, which tests read back to pass to
		// performItemClick.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.tv_ordernum).contains(num)) {
				v.setTag(R.id.listView, i);
				return v;
			}
		}
		return null;
	}

	static void reload(Activity a, PullToRefreshBase.Mode from) {
		ptr(a).setRefreshing(from);
		waitUntil("list loaded", () -> !ptr(a).isRefreshing());
	}

	static void deleteTree(File f) {
		// listFiles returns null for a plain file, which ends the recursion; children are deleted
		// before their folder.
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			deleteTree(in[i]);
		}
		f.delete();
	}

	static void confirm() {
		Dialog d = lastDialog();
		// Presses the positive button of the most recent dialog.
		d.findViewById(R.id.btn_positive).performClick();
	}

	@Test
	public void myOrdersShowPageCancelAndDelete() {
		String phone = "13970000001";
		login(phone);
		// Twelve orders: done and picked are the two oldest, and index 0 is taken as the newest.
		String done = book(phone);
		String picked = book(phone);
		for (int i = 0; i < 10; i++) {
			book(phone);
		}
		String fresh = server.orderNumbers(phone, "wash").get(0);
		finishAndPay(phone, done);
		server.advanceWashOrder(picked);
		Activity a = openList().get();

		// The first page shows 10 of the 12.
		assertEquals(10, rows(a));
		View r = row(a, fresh);
		assertEquals("价格：0.00", text(r, R.id.tv_price));
		assertEquals("下单时间：" + server.orderInfo(fresh).getString("orderDate"), text(r, R.id.tv_orderdate));
		assertEquals("支付状态：未支付", text(r, R.id.tv_paystatus));
		assertEquals(R.drawable.ic_trans_in, shadowOf(((ImageView) r.findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_delete).getVisibility());

		// pull up: the 11th and 12th (a failed pull-up before skips no page); pull up again: nothing more
		server.setDown(true);
		try {
			reload(a, PullToRefreshBase.Mode.PULL_FROM_END);
		} finally {
			server.setDown(false);
		}
		reload(a, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(12, rows(a));
		// One pull-up loads the last two orders; the next one finds nothing, shows the all-loaded
		// toast, and leaves 12 rows.
		reload(a, PullToRefreshBase.Mode.PULL_FROM_END);
		reload(a, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals("已加载全部信息", lastToast());
		assertEquals(12, rows(a));
		View d = row(a, done);
		// The row shows the price with two decimals; for example, 30 is shown as 30.00.
		assertEquals("价格：" + server.orderInfo(done).getBigDecimal("price").setScale(2), text(d, R.id.tv_price));
		assertEquals("支付状态：已支付", text(d, R.id.tv_paystatus));
		assertEquals(R.drawable.ic_trans_finish, shadowOf(((ImageView) d.findViewById(R.id.iv_img)).getDrawable()).getCreatedFromResId());
		assertEquals("去评价", text(d, R.id.tv_evatext));
		// An order that has been picked up offers no delete.
		assertEquals(View.GONE, row(a, picked).findViewById(R.id.iv_delete).getVisibility());

		// delete the finished, paid one after its dialog; the list reloads from page 1
		d.findViewById(R.id.iv_delete).performClick();
		assertEquals("您确定要删除订单吗?", text(lastDialog().getWindow().getDecorView(), R.id.tv_msg));
		confirm();
		waitUntil("deleted", () -> !server.orderNumbers(phone, "wash").contains(done));
		// With done gone, 11 orders remain, and reloading from page 1 shows 10 of them.
		waitUntil("reloaded", () -> rows(a) == 10 && row(a, fresh) != null);

		// cancel the newest after its dialog; pull down shows the list as it now stands
		row(a, fresh).findViewById(R.id.iv_delete).performClick();
		// On the newest, unpicked order the same button offers cancel, with its own dialog text.
		assertEquals("您確定要取消该订单吗?", text(lastDialog().getWindow().getDecorView(), R.id.tv_msg));
		confirm();
		waitUntil("cancelled", () -> !server.orderNumbers(phone, "wash").contains(fresh));
		waitUntil("reloaded", () -> row(a, fresh) == null);
		reload(a, PullToRefreshBase.Mode.PULL_FROM_START);
		// After the cancel, 10 orders remain: pulling down shows all of them, and pulling up adds
		// none.
		assertEquals(10, rows(a));
		reload(a, PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals(10, rows(a));
	}

	@Test
	public void incompleteOrderShowsDialogNotDetail() {
		String phone = "13970000002";
		login(phone);
		String num = book(phone);
		server.markWashOrderIncomplete(num);
		Activity a = openList().get();
		View r = row(a, num);
		// The position row() stored in the tag.
		int pos = (Integer) r.getTag(R.id.listView);
		list(a).performItemClick(r, pos, pos);
		assertEquals("数据尚未完善,我们将尽快与您联系", text(lastDialog().getWindow().getDecorView(), R.id.tv_msg));
		assertTrue(lastDialog().isShowing());
		// Only the dialog appears; no detail screen is started.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void trackPickedUpOrder() {
		String phone = "13970000003";
		login(phone);
		String num = book(phone);
		server.advanceWashOrder(num);
		JSONObject info = server.orderInfo(num);
		Activity a = openList().get();
		View r = row(a, num);
		int pos = (Integer) r.getTag(R.id.listView);
		list(a).performItemClick(r, pos, pos);
		Activity det = follow(a);
		assertTrue(det instanceof LeyOrderDetailActivity);
		waitUntil("detail", () -> text(det.getWindow().getDecorView(), R.id.tv_ordernum).contains(num));
		View v = det.getWindow().getDecorView();

		// One advance gives a progress score of 20; the pay-button test expects 10 for a booked
		// order and 100 for a finished one.
		assertEquals(20, ((WashProgressView) v.findViewById(R.id.progressView)).getScore());
		assertEquals("联系人：王女士", text(v, R.id.tv_username));
		assertEquals("联系电话：" + phone, text(v, R.id.tv_phonenum));
		assertEquals("地址：北京市朝阳区建国路1号", text(v, R.id.tv_address));
		assertEquals("衣物件数：" + info.getString("totalCount") + "件", text(v, R.id.tv_count));
		assertEquals("总价：" + info.getString("price") + "元", text(v, R.id.tv_tprice));
		ViewGroup clothes = v.findViewById(R.id.clotherInfo);
		// One clothes line for each washStatusDesc entry.
		assertEquals(info.getJSONArray("washStatusDesc").size(), clothes.getChildCount());
		JSONObject g = info.getJSONArray("washStatusDesc").getJSONObject(0);
		ViewGroup line = (ViewGroup) clothes.getChildAt(0);
		assertEquals(g.getString("clothesName") + ":", ((TextView) line.getChildAt(0)).getText().toString());
		assertEquals("已取件", ((TextView) line.getChildAt(2)).getText().toString());
		ViewGroup timeline = v.findViewById(R.id.proinfo);
		assertEquals(2, timeline.getChildCount());

		// the pickup photo opens the photo viewer
		View photo = ((ViewGroup) ((ViewGroup) timeline.getChildAt(1)).getChildAt(0)).getChildAt(0);
		photo.performClick();
		Intent preview = shadowOf(det).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringArrayListExtra("urlList").get(0).endsWith("images/wash/" + num + "/pickup.jpg"));

		// staff card: confirm, then call
		String staffPhone = info.getJSONObject("staffInfo").getString("phoneNumber");
		assertEquals("电话：" + staffPhone, text(v, R.id.tv_personnum));
		v.findViewById(R.id.tv_personnum).performClick();
		assertEquals(staffPhone, text(lastDialog().getWindow().getDecorView(), R.id.tv_msg));
		confirm();
		Intent call = shadowOf(det).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + staffPhone, call.getDataString());

		// picked up and unpaid: pay is offered
		assertTrue(v.findViewById(R.id.btn_submit).performClick());
		Intent pay = shadowOf(det).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("PayWhat", 0));
		assertEquals(num, JSONObject.parseObject(pay.getStringExtra("FragParams")).getString("orderNumber"));

		// help
		v.findViewById(R.id.btn_help).performClick();
		waitUntil("help", () -> shadowOf(det).peekNextStartedActivity() != null);
		assertEquals(SlidHelpQuestionActivity.class.getName(), shadowOf(det).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payButtonOnlyForPickedUpUnpaid() {
		String phone = "13970000004";
		login(phone);
		String booked = book(phone);
		String paid = book(phone);
		finishAndPay(phone, paid);
		// The dispatcher thread count before any detail screen opens.
		int queues = dispatchers();
		List<ActivityController<LeyOrderDetailActivity>> shown = new ArrayList<>();
		for (String num : new String[] { booked, paid }) {
			Intent i = new Intent(app(), LeyOrderDetailActivity.class);
			i.putExtra("To_Frag", 1);
			i.putExtra("washorderId", server.orderInfo(num).getString("id"));
			i.putExtra("pushmsg", "");
			// the first is rebuilt (a rotation) while its detail is on its way
			shown.add(num == booked ? Robolectric.buildActivity(LeyOrderDetailActivity.class, i).create().start().recreate()
					: Robolectric.buildActivity(LeyOrderDetailActivity.class, i).setup());
			Activity det = shown.get(shown.size() - 1).get();
			waitUntil("detail", () -> text(det.getWindow().getDecorView(), R.id.tv_ordernum).contains(num));
			assertEquals(num == booked ? 10 : 100, ((WashProgressView) det.findViewById(R.id.progressView)).getScore());
			View btn = det.findViewById(R.id.btn_submit);
			// The button is not clickable for either order, and clicking it starts nothing.
			assertFalse(btn.isClickable());
			btn.performClick();
			assertEquals(null, shadowOf(det).getNextStartedActivity());
		}
		// the first screen's help asks about its own order; leaving both stops their request queues
		Activity first = shown.get(0).get();
		first.findViewById(R.id.btn_help).performClick();
		waitUntil("help", () -> shadowOf(first).peekNextStartedActivity() != null);
		// The help extra holds the booked number, so the rebuilt screen kept its order id.
		assertTrue(shadowOf(first).getNextStartedActivity().getStringExtra("FragParams").contains(booked));
		for (ActivityController<LeyOrderDetailActivity> c : shown) {
			c.pause().stop().destroy();
		}
		// Destroying both screens must bring the dispatcher count back to its starting value.
		waitUntil("queues stopped", () -> dispatchers() == queues);
	}

	static int dispatchers() {
		int n = 0;
		// Counts the live Volley NetworkDispatcher threads among all threads.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t instanceof NetworkDispatcher ? 1 : 0;
		}
		return n;
	}

	@Test
	public void rateFinishedOrderThenViewRating() {
		String phone = "13970000005";
		login(phone);
		String num = book(phone);
		finishAndPay(phone, num);
		ActivityController<LeyWashActivity> c = openList();
		row(c.get(), num).findViewById(R.id.tv_evatext).performClick();
		Activity eva = follow(c.get());
		assertTrue(eva instanceof LeyEvaluateActivity);

		eva.findViewById(R.id.btn_evaluate).performClick();
		// Without a star rating nothing is sent; after the pause the order still has appraiseId 0.
		assertEquals("请打完评分", lastToast());
		pass(500);
		assertEquals(0, server.orderInfo(num).getIntValue("appraiseId"));

		((RatingBar) eva.findViewById(R.id.rb_service)).setRating(4);
		((TextView) eva.findViewById(R.id.et_content)).setText("洗得很干净");
		eva.findViewById(R.id.btn_evaluate).performClick();
		waitUntil("rated", eva::isFinishing);
		// Pausing and resuming the list screen brings the "rated" label, which the wait below
		// checks for.
		c.pause().resume();
		waitUntil("list reloaded", () -> "已评价".equals(text(row(c.get(), num), R.id.tv_evatext)));

		row(c.get(), num).findViewById(R.id.tv_evatext).performClick();
		Activity show = follow(c.get());
		assertTrue(show instanceof LeyEvaluateShowActivity);
		RatingBar stars = show.findViewById(R.id.evaluate_show_ratingbar);
		// The rating loads asynchronously, so the test waits until it is non-zero.
		waitUntil("rating shown", () -> stars.getRating() > 0);
		assertEquals(4f, stars.getRating(), 0.01);
		assertEquals("我的评价", text(show.getWindow().getDecorView(), R.id.top_title));
		assertEquals("洗得很干净", text(show.getWindow().getDecorView(), R.id.evaluate_show_content));
		assertFalse(text(show.getWindow().getDecorView(), R.id.evaluate_show_time).isEmpty());
	}
}
