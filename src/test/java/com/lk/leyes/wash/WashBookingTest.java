/*
 * Drives the wash screens end to end under Robolectric: each test taps real views, waits for the
 * asynchronous answers, then checks both what the screens show and what the test server recorded
 * for the order. Screens are reached as fragments tagged by level ("1" guide, "2" next screen, "3"
 * one deeper) in the support fragment manager, and started activities are taken from the shadow of
 * the activity that started them. The helpers at the end open the address list or the insert form
 * and wait until they are loaded. The service-hours test sets the server-hours property to a
 * window starting two hours ahead, and resets it to 00:00-23:59 in a finally block.
 */
package com.lk.leyes.wash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashAddressEntity;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashActivity;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.LeyWashPromptForNotTimeActivity;
import com.lk.leyes.activity.MapActivity;
import com.lk.leyes.frag.Leywash.WashInsertAddrFragment;
import com.lk.leyes.frag.Leywash.WashOffenAddrFragment;
import com.lk.leyes.frag.Leywash.WashOrderListFragment;
import com.lk.leyes.frag.Leywash.WashPriceFragment;
import com.lk.leyes.web.BaseWebActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The wash guide: price list, booking with a saved or a new address, and the prompts after it. */
public class WashBookingTest extends AppTestBase {

	/**
	 * Expected as the address already filled into the new-address form and the map field; no test
	 * here sets it.
	 */
	private static final String LOCATED = "北京市朝阳区建国路1号";

	@Test
	public void priceListShowsTheServersGarmentsPerCategory() {
		ActivityController<LeyWashActivity> c = Robolectric.buildActivity(LeyWashActivity.class).setup();
		LeyWashActivity a = c.get();
		// The first guide row leads to the price list at level 2.
		clickItem((ListView) frag(a, "1").findViewById(R.id.listView), 0);
		// Waits for four category tabs, one for each row of expect.
		waitUntil("price tabs", () -> frag(a, "2") != null
				&& ((LinearLayout) frag(a, "2").findViewById(R.id.ll_content)).getChildCount() == 4);
		WashPriceFragment price = (WashPriceFragment) a.getSupportFragmentManager().findFragmentByTag("2");
		LinearLayout tabs = (LinearLayout) price.getView().findViewById(R.id.ll_content);
		ViewPager pager = (ViewPager) price.getView().findViewById(R.id.viewPager);
		// Each row holds the tab name, the first garment's name, its price text, and the footer
		// expected on the grid's last row (null where that category has no footer view).
		String[][] expect = { { "上装", "衬衫", "￥8.00/件", "单独熨烫：半价" }, { "下装配饰", "西裤", "￥12.00/条", "单独熨烫：半价" },
				{ "家纺", "床单", "￥15.00/件", null }, { "儿童", "儿童上衣", "￥5.00/件", "儿童类衣物采用单缸洗涤，所有衣物均经过特殊净化处理。" } };
		for (int i = 0; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			pass(100);
			assertEquals(i, pager.getCurrentItem());
			// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>", so the
			// page for tab i is found without a reference to the adapter.
			Fragment page = price.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
			GridView grid = (GridView) page.getView().findViewById(R.id.list_clothes_View);
			ListAdapter ad = grid.getAdapter();
			View first = ad.getView(0, null, grid);
			// The category name is the failure message, so a mismatch names its tab.
			assertEquals(expect[i][0], expect[i][1], text(first, R.id.tv_name));
			assertEquals(expect[i][2], text(first, R.id.tv_price));
			// When the cells fill whole rows, count minus columns is the first cell of the last
			// row; for example, 9 cells in 3 columns give position 6.
			View last = ad.getView(ad.getCount() - grid.getNumColumns(), null, grid);
			TextView footer = (TextView) last.findViewById(R.id.tv_1);
			// In a category without a footer the last row has no tv_1 view at all, so findViewById
			// returns null.
			if (expect[i][3] == null) {
				assertNull(expect[i][0], footer);
			} else {
				assertEquals(expect[i][3], footer.getText().toString());
			}
		}
		// rebuilt by the system (a rotation), the page shown keeps its garments
		c.recreate();
		// Tab 3 was the last one clicked in the loop, so the pager was showing that page when
		// recreate ran.
		Fragment again = c.get().getSupportFragmentManager().findFragmentByTag("2");
		String shown = "android:switcher:" + R.id.viewPager + ":3";
		// The restored child fragment and its view can come back after recreate returns, so the
		// test waits for both.
		waitUntil("page again", () -> again.getChildFragmentManager().findFragmentByTag(shown) != null
				&& again.getChildFragmentManager().findFragmentByTag(shown).getView() != null);
		GridView grid = (GridView) again.getChildFragmentManager().findFragmentByTag(shown).getView().findViewById(R.id.list_clothes_View);
		assertEquals("儿童上衣", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
	}

	@Test
	public void bookWithSavedAddressShowsTheCourier() {
		String phone = "13921000000";
		login(phone);
		addAddress("王女士", phone, "北京市东城区东直门南大街3号");
		// Two addresses, with the second one chosen, so the test proves that the selected entry
		// reaches the order and not simply the first.
		addAddress("孙先生", "13800138000", "北京市朝阳区望京街10号");
		LeyWashActivity a = start(LeyWashActivity.class, null);
		WashOffenAddrFragment list = openAddressList(a);
		ListView lv = (ListView) list.getView().findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("北京市朝阳区望京街10号", text(lv.getAdapter().getView(1, null, lv), R.id.tv_address));
		clickItem(lv, 1);
		list.getView().findViewById(R.id.btn_submit).performClick();
		// The order is placed asynchronously; the wait ends once the server lists exactly one wash
		// order for this phone.
		waitUntil("order", () -> server.orderNumbers(phone, "wash").size() == 1);
		JSONObject order = server.orderInfo(server.orderNumbers(phone, "wash").get(0));
		assertEquals("北京市朝阳区望京街10号", order.getString("address"));
		assertEquals("孙先生", order.getString("username"));
		assertEquals("13800138000", order.getString("phoneNumber"));
		// The prompt starts only after the server has answered, so it is awaited separately.
		waitUntil("prompt", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertSuccessPrompt(follow(a), order);
	}

	@Test
	public void savedAddressBookingRefusesEmptyListAndIncompleteAddress() {
		String phone = "13922000000";
		LeyWashActivity a = start(LeyWashActivity.class, null);
		// not logged in: the wash button asks for the login first, then opens the address list
		frag(a, "1").findViewById(R.id.swv_wash).performClick();
		loginInDialog(lastDialog(), phone, true);
		// Waits for level 2 to be the address list with its add button showing; this user has no
		// addresses yet.
		waitUntil("address list", () -> a.getSupportFragmentManager().findFragmentByTag("2") instanceof WashOffenAddrFragment
				&& frag(a, "2").findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		View list = frag(a, "2");
		// With an empty list the submit button stays hidden.
		assertEquals(View.GONE, list.findViewById(R.id.btn_submit).getVisibility());
		// the code's own check behind the hidden button (a tap before the list answers)
		list.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先添加地址", lastToast());

		// an address the staff have not completed yet (this server completes every address at once,
		// so the loaded entry is blanked as such a record would arrive) is refused without a request
		addAddress("王女士", phone, "北京市西城区金融街7号");
		// Going back leaves the list, so the next open loads it again with the address just added.
		a.onBackPressed();
		list = openAddressList(a).getView();
		ListView lv = (ListView) list.findViewById(R.id.listView);
		((WashAddressEntity) lv.getAdapter().getItem(0)).setDeliveryAddress("");
		list.findViewById(R.id.btn_submit).performClick();
		assertEquals("该地址不能下单，请等待工作人员完善信息", lastToast());
		// The half-second pause gives a stray request time to reach the server before the test
		// checks that none was recorded.
		pass(500);
		assertTrue(server.orderNumbers(phone, "wash").isEmpty());
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void bookWithNewAddressPickedOnTheMap() {
		String phone = "13923000000";
		login(phone);
		LeyWashActivity a = start(LeyWashActivity.class, null);
		View form = openInsertForm(a);
		// This user has no saved address, so the wash button goes straight to the form, which is
		// filled from the logged-in phone and the located address.
		assertEquals(phone, text(form, R.id.et_phone));
		assertEquals(LOCATED, text(form, R.id.et_address));
		form.findViewById(R.id.location_icon).performClick();
		Activity map = follow(a);
		assertTrue(map instanceof MapActivity);
		assertEquals(LOCATED, text(map.getWindow().getDecorView(), R.id.et_map_address));
		((EditText) map.findViewById(R.id.et_map_address)).setText("北京市海淀区中关村大街5号");
		map.findViewById(R.id.btn_map_confirm).performClick();
		assertTrue(map.isFinishing());
		assertEquals("北京市海淀区中关村大街5号", text(form, R.id.et_address));
		((EditText) form.findViewById(R.id.et_name)).setText("李先生");
		form.findViewById(R.id.btn_confirm).performClick();
		waitUntil("order", () -> server.orderNumbers(phone, "wash").size() == 1);
		JSONObject order = server.orderInfo(server.orderNumbers(phone, "wash").get(0));
		assertEquals("北京市海淀区中关村大街5号", order.getString("address"));
		assertEquals("李先生", order.getString("username"));
		waitUntil("prompt", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertSuccessPrompt(follow(a), order);
		// the server keeps the typed address for the next booking
		JSONObject[] got = new JSONObject[1];
		// Asks the server directly; Answer puts the reply in got[0], which the wait below polls.
		CsiiHttp.requstLoginPost("queryClothesAddress", null, new Answer(got));
		waitUntil("addresses", () -> got[0] != null);
		assertEquals("北京市海淀区中关村大街5号", got[0].getJSONArray("resultList").getJSONObject(0).getString("deliveryAddress"));
	}

	@Test
	public void newAddressFormChecksNameAndPhone() {
		String phone = "13924000000";
		login(phone);
		LeyWashActivity a = start(LeyWashActivity.class, null);
		View form = openInsertForm(a);
		EditText name = (EditText) form.findViewById(R.id.et_name);
		EditText tel = (EditText) form.findViewById(R.id.et_phone);
		View confirm = form.findViewById(R.id.btn_confirm);
		// Eighteen characters (the two-character surname plus title, six times) trigger the
		// too-long toast; a short name is suggested instead.
		name.setText("王女士王女士王女士王女士王女士王女士");
		confirm.performClick();
		assertEquals("姓名太长，参考：王女士", lastToast());
		// A name made only of spaces counts as missing, the same as the empty phone below.
		name.setText("   ");
		confirm.performClick();
		assertEquals("请输入完整内容", lastToast());
		name.setText("王女士");
		tel.setText("");
		confirm.performClick();
		assertEquals("请输入完整内容", lastToast());
		// Waits so that a request sent by mistake would already show up on the server.
		pass(500);
		assertTrue(server.orderNumbers(phone, "wash").isEmpty());
	}

	@Test
	public void outsideServiceHoursOffersTheNextTime() {
		String phone = "13925000000";
		// The window opens 120 minutes from now and closes 60 minutes after that; for example, at
		// 09:30 the property becomes "11:30-12:30" and serviceTime ends in 11:30.
		Calendar open = Calendar.getInstance();
		open.add(Calendar.MINUTE, 120);
		Calendar close = (Calendar) open.clone();
		close.add(Calendar.MINUTE, 60);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		String serviceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(open.getTime());
		System.setProperty("leyes.server.hours", hm.format(open.getTime()) + "-" + hm.format(close.getTime()));
		try {
			login(phone);
			addAddress("王女士", phone, "北京市东城区东直门南大街3号");
			LeyWashActivity a = start(LeyWashActivity.class, null);
			View list = openAddressList(a).getView();
			// cancel goes back without an order
			list.findViewById(R.id.btn_submit).performClick();
			// The not-time screen starts only after the server answers, so the helper waits for
			// it.
			Activity notTime = followWhenStarted(a);
			assertTrue(notTime instanceof LeyWashPromptForNotTimeActivity);
			assertEquals("当前时段已约满，最早可预约时间：" + serviceTime + "，是否继续下单？", text(notTime.getWindow().getDecorView(), R.id.tv_nottime));
			notTime.findViewById(R.id.btn_cancel).performClick();
			pass(100);
			assertTrue(notTime.isFinishing());
			assertTrue(server.orderNumbers(phone, "wash").isEmpty());
			// accepting books the saved address at that time
			list.findViewById(R.id.btn_submit).performClick();
			Activity again = followWhenStarted(a);
			again.findViewById(R.id.btn_submit).performClick();
			waitUntil("order", () -> server.orderNumbers(phone, "wash").size() == 1);
			JSONObject order = server.orderInfo(server.orderNumbers(phone, "wash").get(0));
			assertEquals(serviceTime, order.getString("time"));
			assertEquals("北京市东城区东直门南大街3号", order.getString("address"));
			// Accepting finishes the not-time screen, and the success prompt is started from that
			// screen, not from the wash activity.
			Activity ok = followWhenStarted(again);
			assertTrue(again.isFinishing());
			assertSuccessPrompt(ok, order);

			// a typed address is sent again as typed
			LeyWashActivity b = start(LeyWashActivity.class, null);
			// This phone now has a saved address, so the form is reached through the list's
			// top-right add button, at level 3.
			View form = openInsertFormFromList(b);
			((EditText) form.findViewById(R.id.et_name)).setText("赵先生");
			((EditText) form.findViewById(R.id.et_address)).setText("北京市丰台区丽泽路9号");
			form.findViewById(R.id.btn_confirm).performClick();
			Activity typed = followWhenStarted(b);
			typed.findViewById(R.id.btn_submit).performClick();
			waitUntil("second order", () -> server.orderNumbers(phone, "wash").size() == 2);
			// Index 0 is taken as the newer of the two orders.
			JSONObject second = server.orderInfo(server.orderNumbers(phone, "wash").get(0));
			assertEquals("北京市丰台区丽泽路9号", second.getString("address"));
			assertEquals("赵先生", second.getString("username"));
		} finally {
			// Resets the hours even when an assertion fails, so later tests run with the all-day
			// window.
			System.setProperty("leyes.server.hours", "00:00-23:59");
		}
	}

	@Test
	public void outsideServedAreaShowsTheServiceRange() {
		String phone = "13926000000";
		login(phone);
		LeyWashActivity a = start(LeyWashActivity.class, null);
		View form = openInsertForm(a);
		((EditText) form.findViewById(R.id.et_name)).setText("钱女士");
		((EditText) form.findViewById(R.id.et_address)).setText("上海市浦东新区世纪大道100号");
		form.findViewById(R.id.btn_confirm).performClick();
		Activity fail = followWhenStarted(a);
		assertTrue(fail instanceof LeyWashPromptActivity);
		assertEquals("下单失败", text(fail.getWindow().getDecorView(), R.id.top_title));
		assertTrue(server.orderNumbers(phone, "wash").isEmpty());
		fail.findViewById(R.id.btn_map).performClick();
		Activity web = follow(fail);
		assertTrue(web instanceof BaseWebActivity);
		// The map button on the failure prompt opens the service-range page in the web activity.
		assertTrue(web.getIntent().getStringExtra("Web_URL").endsWith("activity/service_range.html"));
		assertEquals("服务范围", text(web.getWindow().getDecorView(), R.id.top_title));
	}

	@Test
	public void guideCallsTheHotlineAndOpensMyOrders() {
		LeyWashActivity a = start(LeyWashActivity.class, null);
		View guide = frag(a, "1");
		guide.findViewById(R.id.btn_phone).performClick();
		// The hotline is dialled only through the confirm dialog.
		assertCallConfirmed(a, "4000000000");
		// the wash button asks for a login; left, then my orders asks too, and that login opens my orders
		guide.findViewById(R.id.swv_wash).performClick();
		// Dismissing the login dialog is the "left" case: nothing opens.
		lastDialog().dismiss();
		clickItem((ListView) guide.findViewById(R.id.listView), 1);
		loginInDialog(lastDialog(), "13927000000", true);
		waitUntil("order list", () -> a.getSupportFragmentManager().findFragmentByTag("2") instanceof WashOrderListFragment);
		assertEquals(a.getString(R.string.glad_wash_order_title), text(a.getWindow().getDecorView(), R.id.top_title));
	}

	// ------------------------------------------------------------------ steps

	private void assertSuccessPrompt(Activity prompt, JSONObject order) {
		assertTrue(prompt instanceof LeyWashPromptActivity);
		// The courier shown must be the staff the server assigned to this order.
		JSONObject staff = order.getJSONObject("staffInfo");
		View v = prompt.getWindow().getDecorView();
		assertEquals("下单成功", text(v, R.id.top_title));
		assertEquals("服务人员：" + staff.getString("realName"), text(v, R.id.tv_name));
		assertEquals("电话：" + staff.getString("phoneNumber"), text(v, R.id.tv_phonenum));
		// The message includes the pickup time the server stored for the order.
		assertEquals("下单成功，工作人员将于" + order.getString("time") + "上门取衣", text(v, R.id.tv_msg));
		v.findViewById(R.id.tv_phonenum).performClick();
		assertCallConfirmed(prompt, staff.getString("phoneNumber"));
	}

	private void assertCallConfirmed(Activity a, String number) {
		Dialog d = lastDialog();
		assertTrue(d.isShowing());
		assertEquals(number, ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
		// Nothing has started before the positive button is pressed, so the call depends on
		// confirmation.
		assertNull(shadowOf(a).peekNextStartedActivity());
		d.findViewById(R.id.btn_positive).performClick();
		// getNextStartedActivity removes the intent it returns, while peekNextStartedActivity
		// elsewhere only looks at it.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getData().toString());
		assertFalse(d.isShowing());
	}

	private WashOffenAddrFragment openAddressList(LeyWashActivity a) {
		frag(a, "1").findViewById(R.id.swv_wash).performClick();
		// The wait needs at least one row, so this helper suits users who already have a saved
		// address.
		waitUntil("address list", () -> a.getSupportFragmentManager().findFragmentByTag("2") instanceof WashOffenAddrFragment
				&& frag(a, "2") != null && ((ListView) frag(a, "2").findViewById(R.id.listView)).getAdapter().getCount() > 0);
		return (WashOffenAddrFragment) a.getSupportFragmentManager().findFragmentByTag("2");
	}

	/** A user without addresses: the wash button leads straight to the form. */
	private View openInsertForm(LeyWashActivity a) {
		frag(a, "1").findViewById(R.id.swv_wash).performClick();
		waitUntil("form", () -> a.getSupportFragmentManager().findFragmentByTag("2") instanceof WashInsertAddrFragment);
		pass(100);
		return frag(a, "2");
	}

	/** A user with addresses: the list's "add" leads to the form at level 3. */
	private View openInsertFormFromList(LeyWashActivity a) {
		openAddressList(a);
		a.findViewById(R.id.top_right).performClick();
		waitUntil("form", () -> a.getSupportFragmentManager().findFragmentByTag("3") instanceof WashInsertAddrFragment);
		pass(100);
		return frag(a, "3");
	}

	private static Activity followWhenStarted(Activity a) {
		waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a);
	}

	/** The view of the shown fragment at a level (a popped one may linger while it leaves). */
	private static View frag(FragmentActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null for a fragment that is not added, so a wait keeps going past a popped
		// fragment that has not left yet.
		return f == null || !f.isAdded() ? null : f.getView();
	}

	private static void clickItem(ListView list, int position) {
		// The row view comes fresh from the adapter, so a position not on screen can still be
		// clicked; the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		pass(100);
	}

	private static void addAddress(String name, String phone, String address) {
		JSONObject p = new JSONObject();
		p.put("username", name);
		p.put("phoneNumber", phone);
		p.put("address", address);
		JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost("addClothesAddress", p, new Answer(got));
		waitUntil("addClothesAddress", () -> got[0] != null);
		// Fails the test unless the server answers status 000000.
		assertEquals("000000", got[0].getString("status"));
	}

}
