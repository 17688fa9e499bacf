/*
 * Exercises booking a butler visit and handling butler orders through the real screens, while the
 * replacement server keeps orders per phone. Tests log in with login() and usually create orders
 * with book(), which posts generateManagerBespeakOrder directly, so only the screen under test is
 * driven by hand. advanceButlerOrder moves an order through its states. Each screen is followed
 * from the intent its predecessor started; next() keeps the ActivityController when a screen has
 * to be paused and resumed so that it reloads. The list helpers skip PullToRefreshListView header
 * rows, so indexes count orders only, with the newest first.
 */
package com.lk.leyes.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyEvaluateActivity;
import com.lk.leyes.activity.LeyEvaluateShowActivity;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.activity.MapActivity;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.activity.SlidOrdersActivity;
import com.lk.leyes.frag.butler.ButlerOrderListFragment;
import android.support.v4.app.FragmentActivity;
import com.lk.leyes.activity.butler.ButlerActivity;
import com.lk.leyes.activity.butler.ButlerAddrActivity;
import com.lk.leyes.activity.butler.ButlerInsertAddrActivity;
import com.lk.leyes.activity.butler.ButlerOrderActivity;
import com.lk.leyes.web.BaseWebActivity;
import com.lk.leyes.widget.AlertLoginDialog;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 23 (book a butler visit) and 24 (butler orders), through the real butler screens. */
public class ButlerTest extends AppTestBase {

	@Test
	public void bookVisitWithNewThenSavedAddress() throws Exception {
		String phone = "13975200001";
		ButlerActivity home = start(ButlerActivity.class, null);
		home.findViewById(R.id.btn_butler_description).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
		// The description button opens a help page in BaseWebActivity, with or without a login.
		assertTrue(web.getStringExtra("Web_URL").endsWith("collection/help.jsp"));

		home.findViewById(R.id.ll_butler_call).performClick();
		// While logged out, the call entry only shows the login dialog.
		assertTrue(lastDialog() instanceof AlertLoginDialog && lastDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		lastDialog().dismiss();
		login(phone);

		home.findViewById(R.id.ll_butler_call).performClick();
		ActivityController<?> addrC = next(home);
		Activity addrs = (Activity) addrC.get();
		// The address list loads in the background; an empty answer shows the add button.
		waitUntil("empty address list", () -> addrs.findViewById(R.id.butler_btn_add).getVisibility() == View.VISIBLE);
		addrs.findViewById(R.id.butler_btn_add).performClick();
		Activity insert = follow(addrs);
		assertEquals(phone, text(insert, R.id.butler_et_phone));
		// The located address comes from the leyes.location.address setting that AppTestBase
		// installs, which is why the saved address below equals it.
		waitUntil("located address", () -> text(insert, R.id.butler_et_address).length() > 0);
		((EditText) insert.findViewById(R.id.butler_et_name)).setText("王女士");
		insert.findViewById(R.id.butler_btn_confirm).performClick();
		waitUntil("booking", () -> insert.isFinishing());
		// Confirming books the visit, finishes the form and opens the prompt for the newest order.
		assertPrompt(follow(insert), phone, 0);

		// back on the address list: the typed address was kept; book again with it
		addrC.pause().resume();
		ListView list = (ListView) addrs.findViewById(R.id.butler_addr_list);
		waitUntil("saved address", () -> list.getAdapter().getCount() == 1);
		assertEquals("北京市朝阳区建国路1号", text(list.getAdapter().getView(0, null, list), R.id.tv_address));
		assertEquals(View.VISIBLE, addrs.findViewById(R.id.top_right).getVisibility());
		assertEquals("添加", text(addrs, R.id.top_right));
		addrs.findViewById(R.id.top_right).performClick();
		assertEquals(ButlerInsertAddrActivity.class.getName(), shadowOf(addrs).getNextStartedActivity().getComponent().getClassName());
		// Selects the saved row, then submits it; this makes the phone's second butler order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		addrs.findViewById(R.id.butler_btn_submit).performClick();
		waitUntil("second booking", () -> server.orderNumbers(phone, "butler").size() == 2);
		// The prompt opens only after the booking answer arrives, so its intent is awaited
		// separately.
		waitUntil("prompt", () -> shadowOf(addrs).peekNextStartedActivity() != null);
		assertPrompt(follow(addrs), phone, 0);
	}

	@Test
	public void newAddressChecksPinAndOutsideArea() {
		String phone = "13975200002";
		login(phone);
		Activity insert = start(ButlerInsertAddrActivity.class, null);
		EditText name = (EditText) insert.findViewById(R.id.butler_et_name);
		Button confirm = (Button) insert.findViewById(R.id.butler_btn_confirm);
		// Seventeen characters are refused; the sixteen set next get past the name check, and the
		// emptied phone then triggers the incomplete-form toast.
		name.setText("一二三四五六七八九十一二三四五六七");
		confirm.performClick();
		assertEquals("姓名太长，参考：王女士", lastToast());
		name.setText("一二三四五六七八九十一二三四五六");
		((EditText) insert.findViewById(R.id.butler_et_phone)).setText("");
		confirm.performClick();
		assertEquals("请输入完整内容", lastToast());
		((EditText) insert.findViewById(R.id.butler_et_phone)).setText(phone);
		// Neither refused confirm started a screen.
		assertNull(shadowOf(insert).getNextStartedActivity());

		// the pin: the map screen's address replaces the typed one
		insert.findViewById(R.id.butler_location_icon).performClick();
		Activity map = follow(insert);
		assertTrue(map instanceof MapActivity);
		((EditText) map.findViewById(R.id.et_map_address)).setText("上海市浦东新区世纪大道1号");
		map.findViewById(R.id.btn_map_confirm).performClick();
		assertEquals("上海市浦东新区世纪大道1号", text(insert, R.id.butler_et_address));

		// outside the served area: the failure prompt, no order, the form stays
		name.setText("王女士");
		confirm.performClick();
		waitUntil("refusal", () -> shadowOf(insert).peekNextStartedActivity() != null);
		Intent fail = shadowOf(insert).peekNextStartedActivity();
		assertEquals(LeyWashPromptActivity.class.getName(), fail.getComponent().getClassName());
		// An address outside the served area gives the failure prompt with To_Frag 2, books
		// nothing, and leaves the form open.
		assertEquals(2, fail.getIntExtra("To_Frag", 0));
		Activity prompt = follow(insert);
		pass(0);
		assertTrue(prompt.findViewById(R.id.btn_map) != null);
		assertFalse(insert.isFinishing());
		assertTrue(server.orderNumbers(phone, "butler").isEmpty());
	}

	@Test
	public void outsideHoursShowsNotTimePrompt() {
		String phone = "13975200003";
		login(phone);
		book("北京市海淀区中关村1号"); // in hours: saves the address
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String before = System.getProperty("leyes.server.hours");
		// Moves the service window to start two hours ahead, so the current hour is always outside
		// it: at hour 22 the window is 00:00-01:00. The old value is restored in finally because
		// the other tests need the all-day window.
		System.setProperty("leyes.server.hours", String.format("%02d:00-%02d:00", (h + 2) % 24, (h + 3) % 24));
		try {
			Activity addrs = start(ButlerAddrActivity.class, null);
			waitUntil("saved address", () -> ((ListView) addrs.findViewById(R.id.butler_addr_list)).getCount() == 1);
			addrs.findViewById(R.id.butler_btn_submit).performClick();
			waitUntil("not-time answer", () -> shadowOf(addrs).peekNextStartedActivity() != null);
			Activity notTime = follow(addrs);
			assertTrue(notTime instanceof LeyWashPromptForNotTimeActivity);
			pass(0);
			// The time offered is the window's opening hour.
			String serviceTime = String.format("%02d:00", (h + 2) % 24);
			assertTrue(text(notTime, R.id.tv_nottime), text(notTime, R.id.tv_nottime).contains(serviceTime));
			// accepting the offered time books the butler visit, not a wash pickup
			notTime.findViewById(R.id.btn_submit).performClick();
			waitUntil("booked at opening", () -> shadowOf(notTime).peekNextStartedActivity() != null);
			assertPrompt(follow(notTime), phone, 0);
			// The visit was booked at the opening time, and as a butler order.
			assertTrue(server.orderInfo(server.orderNumbers(phone, "butler").get(0)).getString("time").contains(serviceTime));

			// the typed-address screen lands on the same prompt
			Activity insert = start(ButlerInsertAddrActivity.class, null);
			((EditText) insert.findViewById(R.id.butler_et_name)).setText("李先生");
			((EditText) insert.findViewById(R.id.butler_et_address)).setText("北京市西城区1号");
			insert.findViewById(R.id.butler_btn_confirm).performClick();
			waitUntil("not-time answer", () -> shadowOf(insert).peekNextStartedActivity() != null);
			Activity notTime2 = follow(insert);
			assertTrue(notTime2 instanceof LeyWashPromptForNotTimeActivity);
			pass(0);
			assertTrue(text(notTime2, R.id.tv_nottime).contains(serviceTime));
			notTime2.findViewById(R.id.btn_submit).performClick();
			// Three butler orders: the one from book() and one from each not-time screen. No wash
			// order was made.
			waitUntil("typed booking at opening", () -> server.orderNumbers(phone, "butler").size() == 3);
			assertTrue(server.orderNumbers(phone, "wash").isEmpty());
		} finally {
			System.setProperty("leyes.server.hours", before);
		}
	}

	@Test
	public void ordersListDetailPayAndRate() throws Exception {
		String phone = "13975200004";
		login(phone);
		book("北京市东城区1号");
		book("北京市东城区2号");
		// The order numbers come newest first, so index 1 is the older order, which is advanced
		// one step.
		List<String> nums = server.orderNumbers(phone, "butler"); // newest first
		server.advanceButlerOrder(nums.get(1));

		ButlerActivity home = start(ButlerActivity.class, null);
		home.findViewById(R.id.btn_butler_my_order).performClick();
		ActivityController<?> listC = next(home);
		Activity orders = (Activity) listC.get();
		PullToRefreshListView lv = (PullToRefreshListView) orders.findViewById(R.id.listView);
		waitUntil("order list", () -> rows(lv) == 2);
		assertTrue(text(row(lv, 0), R.id.tv_ordernum).contains(nums.get(0)));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_delete).getVisibility());
		// Only the order that has not been advanced shows the cancel icon.
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_delete).getVisibility());

		// a new order: detail with the staff, the timeline and a grey pay button; tap staff to call
		click(lv, 0);
		Activity detail = follow(orders);
		waitUntil("detail", () -> text(detail, R.id.butler_tv_ordernum).contains(nums.get(0)));
		JSONObject info = server.orderInfo(nums.get(0));
		String staffPhone = info.getJSONObject("staffInfo").getString("phoneNumber");
		assertTrue(text(detail, R.id.tv_name).contains(info.getJSONObject("staffInfo").getString("realName")));
		// A new order shows one timeline step and a pay button that does not react.
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.butler_process)).getChildCount());
		assertFalse(detail.findViewById(R.id.btn_submit).isClickable());
		detail.findViewById(R.id.tv_phonenum).performClick();
		// Tapping the staff phone asks first; confirming starts a tel: intent.
		assertEquals(staffPhone, dialogMessage());
		lastDialog().findViewById(R.id.btn_positive).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("tel:" + staffPhone, call.getDataString());

		// an order under way: pay opens PayActivity for a butler order
		click(lv, 1);
		Activity detail2 = follow(orders);
		waitUntil("priced detail", () -> text(detail2, R.id.butler_price).contains("80"));
		detail2.findViewById(R.id.btn_submit).performClick();
		Intent pay = shadowOf(detail2).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// PayWhat 3 marks a butler order, and FragParams carries the order number as JSON.
		assertEquals(3, pay.getIntExtra("PayWhat", 0));
		assertEquals(nums.get(1), JSONObject.parseObject(pay.getStringExtra("FragParams")).getString("orderNumber"));

		// finished: rate it, then the row shows the rating
		server.advanceButlerOrder(nums.get(1));
		server.advanceButlerOrder(nums.get(1));
		listC.pause().resume();
		waitUntil("finished row", () -> row(lv, 1).findViewById(R.id.tv_evatext).getVisibility() == View.VISIBLE);
		assertEquals("去评价", text(row(lv, 1), R.id.tv_evatext));
		row(lv, 1).findViewById(R.id.tv_evatext).performClick();
		Activity rate = follow(orders);
		assertTrue(rate instanceof LeyEvaluateActivity);
		((RatingBar) rate.findViewById(R.id.rb_service)).setRating(4);
		((EditText) rate.findViewById(R.id.et_content)).setText("管家很专业");
		rate.findViewById(R.id.btn_evaluate).performClick();
		waitUntil("rating sent", () -> rate.isFinishing());
		// After a rating, the same link reads as rated and opens the read-only view with the
		// stored stars and text.
		listC.pause().resume();
		waitUntil("rated row", () -> "已评价".equals(text(row(lv, 1), R.id.tv_evatext)));
		row(lv, 1).findViewById(R.id.tv_evatext).performClick();
		Activity shown = follow(orders);
		assertTrue(shown instanceof LeyEvaluateShowActivity);
		waitUntil("rating shown", () -> "管家很专业".equals(text(shown, R.id.evaluate_show_content)));
		assertEquals(4f, ((RatingBar) shown.findViewById(R.id.evaluate_show_ratingbar)).getRating(), 0.01);
	}

	@Test
	public void ordersPagingCancelDeleteAndPayState() {
		String phone = "13975200005";
		login(phone);
		// Eleven orders go beyond a first page of ten.
		for (int i = 1; i <= 11; i++) {
			book("北京市丰台区" + i + "号");
		}
		List<String> nums = server.orderNumbers(phone, "butler");
		// Order 2 is advanced three times to finish it, and order 3 once to put it under way;
		// order 3 is then paid in points.
		server.advanceButlerOrder(nums.get(2));
		server.advanceButlerOrder(nums.get(2));
		server.advanceButlerOrder(nums.get(2));
		server.advanceButlerOrder(nums.get(3));
		server.addIntegral(phone, 8000); // 80 yuan at 0.01 a point
		JSONObject p = new JSONObject();
		p.put("orderNum", nums.get(3));
		p.put("payWhat", 3);
		p.put("integralNum", 8000);
		assertEquals("000000", call("integralPay", p).getString("status"));

		Activity orders = start(ButlerOrderActivity.class, null);
		PullToRefreshListView lv = (PullToRefreshListView) orders.findViewById(R.id.listView);
		waitUntil("page 1", () -> rows(lv) == 10);
		// A pull-up adds page 2 (eleven rows), and a pull-down resets to page 1 (ten).
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("page 2", () -> rows(lv) == 11 && !lv.isRefreshing());
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
		waitUntil("refreshed", () -> rows(lv) == 10 && !lv.isRefreshing());
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("page 2 again", () -> rows(lv) == 11 && !lv.isRefreshing());
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("end", () -> !lv.isRefreshing());
		// Once everything is loaded, a further pull-up shows the all-loaded toast right away,
		// before any wait.
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		assertEquals("已加载全部信息", lastToast());
		waitUntil("end again", () -> !lv.isRefreshing());
		assertEquals(11, rows(lv));

		// cancel the newest (booked) order, delete the finished one; each reloads page 1
		row(lv, 0).findViewById(R.id.iv_delete).performClick();
		assertEquals("您確定要取消该订单吗?", dialogMessage());
		lastDialog().findViewById(R.id.btn_positive).performClick();
		waitUntil("cancelled", () -> rows(lv) == 10 && text(row(lv, 0), R.id.tv_ordernum).contains(nums.get(1)));
		assertFalse(server.orderNumbers(phone, "butler").contains(nums.get(0)));
		row(lv, 1).findViewById(R.id.iv_delete).performClick();
		assertEquals("您确定要删除订单吗?", dialogMessage());
		lastDialog().findViewById(R.id.btn_positive).performClick();
		waitUntil("deleted", () -> text(row(lv, 1), R.id.tv_ordernum).contains(nums.get(3)));
		assertEquals(9, server.orderNumbers(phone, "butler").size());

		// a paid order: the pay button says so and does nothing
		assertTrue(text(row(lv, 1), R.id.tv_paystatus).contains("已支付"));
		click(lv, 1);
		Activity detail = follow(orders);
		waitUntil("paid detail", () -> text(detail, R.id.btn_submit).equals("已支付"));
		assertFalse(detail.findViewById(R.id.btn_submit).isClickable());
	}

	@Test
	public void sideMenuOrdersTab() {
		String phone = "13975200006";
		login(phone);
		for (int i = 1; i <= 11; i++) {
			book("北京市通州区" + i + "号");
		}
		// The newest order is finished with three steps, so row 0 offers a rating and a delete.
		String num = server.orderNumbers(phone, "butler").get(0);
		for (int i = 0; i < 3; i++) {
			server.advanceButlerOrder(num);
		}
		FragmentActivity act = start(SlidOrdersActivity.class, null);
		act.findViewById(R.id.rb_butlerorder).performClick();
		waitUntil("butler tab", () -> tab(act) != null && tab(act).getView() != null);
		View page = tab(act).getView();
		PullToRefreshListView lv = (PullToRefreshListView) page.findViewById(R.id.listView);
		waitUntil("rows", () -> rows(lv) == 10);
		// a failed pull-up: the next one asks for page 2 again
		failedPullUp(lv);
		lv.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
		waitUntil("page 2", () -> rows(lv) == 11 && !lv.isRefreshing());
		row(lv, 0).findViewById(R.id.tv_evatext).performClick();
		Intent rate = shadowOf(act).getNextStartedActivity();
		assertEquals(LeyEvaluateActivity.class.getName(), rate.getComponent().getClassName());
		// The rating intent marks a butler order with type "1" and carries the server's order id.
		assertEquals("1", rate.getStringExtra("type"));
		assertEquals(server.orderInfo(num).getString("id"), rate.getStringExtra("orderId"));
		row(lv, 0).findViewById(R.id.iv_delete).performClick();
		assertEquals("您确定要删除订单吗?", dialogMessage());
		lastDialog().findViewById(R.id.btn_positive).performClick();
		waitUntil("deleted", () -> rows(lv) == 10 && !text(row(lv, 0), R.id.tv_ordernum).contains(num));
	}

	@Test
	public void orderListComesBackAfterRecreation() {
		login("13975200007");
		book("北京市通州区20号");
		ActivityController<SlidOrdersActivity> c = Robolectric.buildActivity(SlidOrdersActivity.class).setup();
		c.get().findViewById(R.id.rb_butlerorder).performClick();
		waitUntil("butler tab", () -> tab(c.get()) != null && tab(c.get()).getView() != null);
		// After recreation the tab is looked up again, because the fragment manager holds a new
		// instance whose list must reload.
		c.recreate();
		PullToRefreshListView lv = (PullToRefreshListView) tab(c.get()).getView().findViewById(R.id.listView);
		waitUntil("restored list", () -> rows(lv) == 1);
	}

	// ---------------------------------------------------------------- helpers

	private static android.support.v4.app.Fragment tab(FragmentActivity a) {
		// Returns the first ButlerOrderListFragment the activity holds, or null before the tab is
		// opened.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof ButlerOrderListFragment) {
				return f;
			}
		}
		return null;
	}

	private static void assertPrompt(Activity prompt, String phone, int index) {
		assertTrue(prompt instanceof LeyWashPromptActivity);
		// Runs the prompt's posted work, then checks the staff name, phone and time against the
		// server's record of the order at that index.
		pass(0);
		JSONObject info = server.orderInfo(server.orderNumbers(phone, "butler").get(index));
		assertEquals("服务人员：" + info.getJSONObject("staffInfo").getString("realName"), text(prompt, R.id.tv_name));
		assertTrue(text(prompt, R.id.tv_phonenum).contains(info.getJSONObject("staffInfo").getString("phoneNumber")));
		assertTrue(text(prompt, R.id.tv_msg).contains(info.getString("time")));
	}

	/** Books a butler visit at a typed address as the typed-address screen does. */
	private static void book(String address) {
		JSONObject p = new JSONObject();
		p.put("username", "张先生");
		p.put("phoneNumber", "13800000000");
		p.put("address", address);
		// Any status other than 000000 fails the calling test at once.
		assertEquals("000000", call("generateManagerBespeakOrder", p).getString("status"));
	}

	private static JSONObject call(String trs, JSONObject p) {
		final JSONObject[] got = new JSONObject[1];
		// Waits for the answer, success or error, through the shared Answer box, with
		// AppTestBase's 15-second limit.
		CsiiHttp.requstLoginPost(trs, p, new Answer(got));
		waitUntil(trs, () -> got[0] != null);
		return got[0];
	}

	/** Like follow(), but keeps the controller so the screen can be resumed later. */
	public static ActivityController<?> next(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so a later follow() on the same screen sees
		// only screens started after this one.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	public static int rows(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		// The adapter count includes the header and footer rows, which are subtracted; with no
		// adapter yet the answer is 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	public static View row(PullToRefreshListView lv, int i) {
		ListView l = lv.getRefreshableView();
		// Shifts the order index past the header rows to reach the adapter position.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static void click(PullToRefreshListView lv, int i) {
		ListView l = lv.getRefreshableView();
		// The position includes the headers, while the id is the order index.
		l.performItemClick(row(lv, i), i + l.getHeaderViewsCount(), i);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String dialogMessage() {
		return ((TextView) lastDialog().findViewById(R.id.tv_msg)).getText().toString();
	}

}
