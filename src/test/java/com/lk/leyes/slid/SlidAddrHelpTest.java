/*
 * Drives the side menu's address, help and usage-flow screens end to end under Robolectric,
 * logging in and checking each result against both the widgets and the server's records. Each test
 * logs in with its own phone number, so the saved addresses, orders and questions it creates stay
 * apart from the other tests' records. Helpers at the bottom place wash and print orders and read
 * the address list straight through CsiiHttp, then wait for the callback to fill a one-slot array.
 * Rows and pages are read only after waitUntil reports that the list has laid them out or that the
 * pager has attached them. rowAt, washOrder and printOrder are package-visible so that the other
 * side-menu test can reuse them.
 */
package com.lk.leyes.slid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyWashPromptActivity;
import com.lk.leyes.activity.SlidAddrActivity;
import com.lk.leyes.activity.SlidHelpActivity;
import com.lk.leyes.activity.SlidHelpQuestionActivity;
import com.lk.leyes.activity.SlidUseFlowActivity;
import com.lk.leyes.activity.butler.ButlerAddrActivity;
import com.lk.leyes.frag.slid.help.SlidHelpFragment;
import com.lk.leyes.frag.slid.help.SlidPrintHelpFragment;
import com.lk.leyes.frag.slid.help.SlidWashHelpFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Side menu: saved addresses (job 25), help and questions (26), usage flow (27). */
public class SlidAddrHelpTest extends AppTestBase {

	// ---------------------------------------------------------------- job 25

	@Test
	public void addEditAndDeleteSavedAddress() {
		// The whole flow uses one number because the add form is expected to fill in the logged-in
		// phone on its own.
		String phone = "13971000001";
		login(phone);
		// The intent carries a "position" extra, as an opening from the side menu would.
		SlidAddrActivity act = start(SlidAddrActivity.class, new Intent().putExtra("position", 3));
		View add = act.findViewById(R.id.menu_btn_add);
		// A visible add button is the sign that the list is empty and loaded, so the clicks below
		// land on a settled screen.
		waitUntil("empty list", () -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		waitUntil("add page", () -> act.findViewById(R.id.et_name) != null);
		EditText addr = (EditText) act.findViewById(R.id.et_address);
		// The address field is never typed in; the test waits for location to fill it, and that
		// located text is what the saved row must show later.
		waitUntil("located address", () -> addr.getText().length() > 0);
		assertEquals(phone, text(act.getWindow().getDecorView(), R.id.et_phone));
		((EditText) act.findViewById(R.id.et_name)).setText("王女士");
		// Only the name was typed, so a saved row proves that the prefilled phone and located
		// address were enough to pass the form checks.
		act.findViewById(R.id.btn_confirm).performClick();

		ListView list = (ListView) act.findViewById(R.id.listView);
		View row = rowAt(list, 0);
		assertEquals("王女士", text(row, R.id.tv_name));
		assertEquals("北京市朝阳区建国路1号", text(row, R.id.tv_address));
		// Outside edit mode the row's edit action stays hidden; the title button below toggles it.
		assertEquals(View.GONE, row.findViewById(R.id.tv_edit).getVisibility());

		// "编辑" in the title shows edit and delete on each row
		assertEquals("编辑", text(act.getWindow().getDecorView(), R.id.top_right));
		act.findViewById(R.id.top_right).performClick();
		// The row is fetched again after the toggle because the list may rebind its children when
		// edit mode changes.
		pass(10);
		row = rowAt(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
		row.findViewById(R.id.tv_edit).performClick();
		waitUntil("edit page", () -> act.findViewById(R.id.et_name) != null && act.findViewById(R.id.et_name).isShown());
		EditText name = (EditText) act.findViewById(R.id.et_name);
		assertEquals("王女士", name.getText().toString());
		name.setText("李先生");
		act.findViewById(R.id.btn_confirm).performClick();
		// The wait re-reads row 0 on each check, since the edited row is a new child once the list
		// reloads.
		waitUntil("edited row", () -> "李先生".equals(text(rowAt(list, 0), R.id.tv_name)));
		// The count stays at 1, so saving an edit replaces the address rather than adding a second
		// one.
		assertEquals(1, list.getAdapter().getCount());

		// the saved address is offered when booking
		ButlerAddrActivity booking = start(ButlerAddrActivity.class, new Intent());
		ListView offered = (ListView) booking.findViewById(R.id.butler_addr_list);
		waitUntil("booking list", () -> offered.getAdapter() != null && offered.getAdapter().getCount() == 1);
		assertEquals("李先生", text(rowAt(offered, 0), R.id.tv_name));

		// delete only after the confirm
		rowAt(list, 0).findViewById(R.id.tv_delete).performClick();
		Dialog confirm = lastDialog();
		assertTrue(confirm.isShowing());
		assertEquals("确定删除该地址吗？", text(confirm.getWindow().getDecorView(), R.id.tv_msg));
		// The server still holds the address while the confirm dialog is open; nothing is deleted
		// until the positive button.
		assertEquals(1, addresses().size());
		confirm.findViewById(R.id.btn_positive).performClick();
		// The add button coming back means the list emptied, and the server query then confirms
		// zero addresses.
		waitUntil("emptied list", () -> add.getVisibility() == View.VISIBLE);
		assertEquals(0, addresses().size());
	}

	@Test
	public void addressFormChecksAndServerRefusals() {
		// A fresh number keeps this account free of addresses, so every count below starts at 0.
		login("13971000002");
		SlidAddrActivity act = start(SlidAddrActivity.class, new Intent());
		View add = act.findViewById(R.id.menu_btn_add);
		waitUntil("empty list", () -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		waitUntil("add page", () -> act.findViewById(R.id.et_name) != null);
		EditText name = (EditText) act.findViewById(R.id.et_name);
		EditText addr = (EditText) act.findViewById(R.id.et_address);
		View confirm = act.findViewById(R.id.btn_confirm);

		// The name is seventeen characters wrapped in two spaces on each side, enough to draw the
		// length toast.
		name.setText("  一二三四五六七八九十一二三四五六七  ");
		confirm.performClick();
		assertEquals("姓名太长，参考：王女士", lastToast());
		name.setText("王女士");
		// A lone space counts as missing, so whitespace-only input gets the incomplete-content
		// toast.
		addr.setText(" ");
		confirm.performClick();
		assertEquals("请输入完整内容", lastToast());
		// The pause gives any wrongly sent request time to reach the server before the test checks
		// that nothing was saved.
		pass(500);
		assertEquals(0, addresses().size());

		// outside the served area: the server answers 000003 and the prompt page opens
		addr.setText("上海市浦东新区世纪大道100号");
		confirm.performClick();
		// The area prompt is detected as a started activity, so peek is polled until the refusal
		// has come back.
		waitUntil("area prompt", () -> shadowOf(act).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(act).getNextStartedActivity();
		assertEquals(LeyWashPromptActivity.class.getName(), prompt.getComponent().getClassName());
		// To_Frag 2 selects the prompt page's area-refusal view.
		assertEquals(2, prompt.getIntExtra("To_Frag", 0));
		assertEquals(0, addresses().size());

		// editing: all three fields still required
		addr.setText("北京市海淀区中关村大街27号");
		confirm.performClick();
		ListView list = (ListView) act.findViewById(R.id.listView);
		waitUntil("saved", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The title button switches the list into edit mode so that the row's edit action can be
		// clicked.
		act.findViewById(R.id.top_right).performClick();
		pass(10);
		rowAt(list, 0).findViewById(R.id.tv_edit).performClick();
		waitUntil("edit page", () -> act.findViewById(R.id.et_name) != null && act.findViewById(R.id.et_name).isShown());
		EditText phone = (EditText) act.findViewById(R.id.et_phone);
		// Clearing only the phone checks that an edit is held to the same required fields as an
		// add.
		phone.setText("");
		act.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入完整内容", lastToast());
		pass(500);
		// After the refusal the server still has the original phone, so the failed edit sent
		// nothing.
		assertEquals("13971000002", addresses().getJSONObject(0).getString("phoneNumber"));
	}

	// ---------------------------------------------------------------- job 26

	@Test
	public void helpShowsLatestOrdersAndTakesAQuestion() throws Exception {
		// Two wash orders are placed so that the help page must pick the newer one, which is the
		// one kept in washNum.
		String phone = "13971000003";
		login(phone);
		washOrder();
		String washNum = washOrder();
		String printNum = printOrder();
		// The activity is built through a controller rather than start so that the test can later
		// pause, stop and destroy it.
		ActivityController<SlidHelpActivity> screen = Robolectric.buildActivity(SlidHelpActivity.class, new Intent()).setup();
		SlidHelpActivity help = screen.get();
		// The help fragment is looked up by the tag "1" under which the activity adds it.
		SlidHelpFragment helpFrag = (SlidHelpFragment) help.getSupportFragmentManager().findFragmentByTag("1");
		waitUntil("help pages", () -> page(helpFrag, SlidPrintHelpFragment.class) != null
				&& page(helpFrag, SlidWashHelpFragment.class) != null);
		View wash = page(helpFrag, SlidWashHelpFragment.class).getView();
		View print = page(helpFrag, SlidPrintHelpFragment.class).getView();
		assertEquals("订单号：" + washNum, text(wash, R.id.tv_ordernum));
		assertEquals("订单号：" + printNum, text(print, R.id.tv_ordernum));
		assertEquals("取件员没有按时上门", text(rowAt((ListView) wash.findViewById(R.id.listView), 0), R.id.tv_title));
		// The print help page lists three fixed questions whatever the order.
		assertEquals(3, ((ListView) print.findViewById(R.id.listView)).getAdapter().getCount());
		ViewPager tabs = (ViewPager) help.findViewById(R.id.viewPager);
		// The radio buttons drive the pager: print selects page 1 and wash goes back to page 0.
		help.findViewById(R.id.rb_printorder).performClick();
		assertEquals(1, tabs.getCurrentItem());
		help.findViewById(R.id.rb_washorder).performClick();
		assertEquals(0, tabs.getCurrentItem());

		// "more" lists the wash orders in question mode; an order opens its questions
		wash.findViewById(R.id.layout_more).performClick();
		// Asking for more than 2 entries means at least 3; with two wash orders placed, the
		// assertion below expects the newer one at position 1.
		ListView orders = waitList(help, 2);
		// The greedy pattern strips everything up to the last ASCII or full-width colon, so a
		// label such as "订单号：123" leaves "123".
		assertEquals(washNum, text(rowAt(orders, 1), R.id.tv_ordernum).replaceAll(".*[:：]", ""));
		orders.performItemClick(rowAt(orders, 1), 1, 1);
		waitUntil("question page", () -> shadowOf(help).peekNextStartedActivity() != null);
		Activity questions = follow(help);
		// To_Frag 1 selects the wash question page, which hides its own "more" link because it
		// already belongs to one order.
		assertEquals(1, questions.getIntent().getIntExtra("To_Frag", 0));
		assertEquals(View.GONE, questions.findViewById(R.id.layout_more).getVisibility());
		ListView qList = (ListView) questions.findViewById(R.id.listView);
		// Row 1 is the second wash question; its title and description are checked on the ask page
		// it opens.
		qList.performItemClick(rowAt(qList, 1), 1, 1);
		Activity ask = follow(questions);
		assertEquals("衣物有损坏或污渍未洗净", text(ask.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("请说明衣物名称和问题，必要时附上说明。", text(ask.getWindow().getDecorView(), R.id.tv_description));
		((EditText) ask.findViewById(R.id.et_mydescription)).setText("衬衫领口没洗干净");
		ask.findViewById(R.id.btn_submit).performClick();
		// A successful submit finishes the ask page, so waitUntil polls isFinishing.
		waitUntil("submitted", ask::isFinishing);
		assertEquals("我们会尽快处理您提交的问题", lastToast());
		List<JSONObject> sent = server.questions(phone);
		assertEquals(1, sent.size());
		assertEquals("q102", sent.get(0).getString("questionId"));
		assertEquals("衬衫领口没洗干净", sent.get(0).getString("questionDetail"));
		// The question carries the server's internal order id, not the order number, so the two
		// are matched through orderInfo.
		assertEquals(server.orderInfo(washNum).getString("id"), sent.get(0).getString("orderId"));

		// the print "more" asks with type "1" and opens the print questions of that order
		help.onBackPressed();
		pass(10);
		print.findViewById(R.id.layout_more).performClick();
		// One print order needs more than 1 entry here, and position 1 is that order.
		ListView prints = waitList(help, 1);
		prints.performItemClick(rowAt(prints, 1), 1, 1);
		waitUntil("print question page", () -> shadowOf(help).peekNextStartedActivity() != null);
		Activity printQuestions = follow(help);
		// To_Frag 2 selects the print questions, headed with the print order's number.
		assertEquals(2, printQuestions.getIntent().getIntExtra("To_Frag", 0));
		assertEquals("订单号：" + printNum, text(printQuestions.getWindow().getDecorView(), R.id.tv_ordernum));

		// the system ends the screen (in the background) while a row's query is on its way: its answer is dropped
		prints.performItemClick(rowAt(prints, 1), 1, 1);
		screen.pause().stop().destroy();
		// The wait runs on the wall clock, so it polls for a full second and lets a late answer
		// arrive.
		long answered = System.currentTimeMillis() + 1000;
		waitUntil("the answer", () -> System.currentTimeMillis() > answered);
		// No activity was started, so the answer to the destroyed screen's query was dropped.
		assertNull(shadowOf(help).peekNextStartedActivity());
	}

	@Test
	public void askRefusedForUnknownQuestionStaysOpen() {
		String phone = "13971000004";
		login(phone);
		JSONObject q = new JSONObject();
		q.put("questionId", "q999");
		q.put("title", "其他");
		q.put("orderId", "");
		// The ask page is opened directly with question parameters: an id the server does not know
		// and an empty order id.
		Intent i = new Intent().putExtra("To_Frag", 3).putExtra("FragParams", q.toJSONString());
		SlidHelpQuestionActivity ask = start(SlidHelpQuestionActivity.class, i);
		ask.findViewById(R.id.btn_submit).performClick();
		// The refusal is detected by its toast; the page must then stay open and the server must
		// record nothing.
		waitUntil("refusal", () -> "问题类型不存在".equals(lastToast()));
		assertFalse(ask.isFinishing());
		assertEquals(0, server.questions(phone).size());
	}

	@Test
	public void helpPagesComeBackWhenRebuilt() {
		login("13971000006");
		ActivityController<SlidHelpActivity> c = Robolectric.buildActivity(SlidHelpActivity.class, new Intent()).setup();
		FragmentManager fm = c.get().getSupportFragmentManager();
		SlidHelpFragment help = (SlidHelpFragment) fm.findFragmentByTag("1");
		// Only the wash page is awaited here; the print page is checked after the rotation below.
		waitUntil("help pages", () -> page(help, SlidWashHelpFragment.class) != null);
		// its view rebuilt: the new tabs drive the new pager
		fm.beginTransaction().detach(help).commitNow();
		fm.beginTransaction().attach(help).commitNow();
		ViewPager tabs = (ViewPager) help.getView().findViewById(R.id.viewPager);
		// The new pager gets an adapter only once the fragment rebinds it, so clicks before that
		// would have nothing to drive.
		waitUntil("pager bound", () -> tabs.getAdapter() != null);
		help.getView().findViewById(R.id.rb_printorder).performClick();
		assertEquals(1, tabs.getCurrentItem());

		// a rotation: the pages come back from their saved state, "more" still shown
		c.recreate();
		// After recreate the restored help fragment is taken as the first fragment of the new
		// activity.
		SlidHelpFragment restored = (SlidHelpFragment) c.get().getSupportFragmentManager().getFragments().get(0);
		waitUntil("restored pages", () -> page(restored, SlidWashHelpFragment.class) != null
				&& page(restored, SlidPrintHelpFragment.class) != null);
		// Both pages must come back from saved state with their "more" link still visible.
		for (Class<?> cls : new Class<?>[] { SlidWashHelpFragment.class, SlidPrintHelpFragment.class }) {
			assertEquals(View.VISIBLE, page(restored, cls).getView().findViewById(R.id.layout_more).getVisibility());
		}
	}

	// ---------------------------------------------------------------- job 27

	@Test
	public void useFlowShowsThePicturesTheHelpPageHandsOver() {
		// This account has no orders, so the print page shows its no-data text in place of an
		// order number.
		login("13971000005");
		SlidHelpActivity help = start(SlidHelpActivity.class, new Intent());
		SlidHelpFragment helpFrag = (SlidHelpFragment) help.getSupportFragmentManager().findFragmentByTag("1");
		waitUntil("help pages", () -> page(helpFrag, SlidPrintHelpFragment.class) != null);
		View print = page(helpFrag, SlidPrintHelpFragment.class).getView();
		assertEquals("订单号：暂无数据", text(print, R.id.tv_ordernum));
		// The flow link on the print page hands its pictures to the usage-flow screen opened next.
		print.findViewById(R.id.layout_flow).performClick();
		Activity flow = follow(help);
		assertEquals(SlidUseFlowActivity.class, flow.getClass());
		ListView pictures = (ListView) flow.findViewById(R.id.lv_useflow);
		// Three pictures are handed over, and the no-data text is hidden because the list has
		// content.
		assertEquals(3, pictures.getAdapter().getCount());
		assertTrue(rowAt(pictures, 0).findViewById(R.id.iv_img) != null);
		assertEquals(View.GONE, flow.findViewById(R.id.tv_useflow_nodata).getVisibility());

		// opened from the side menu (only "position"): no pictures to show
		Activity fromMenu = start(SlidUseFlowActivity.class, new Intent().putExtra("position", 5));
		assertEquals(View.VISIBLE, fromMenu.findViewById(R.id.tv_useflow_nodata).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** The row view at the position, once the list has laid it out. */
	static View rowAt(android.widget.AbsListView list, int position) {
		// When the list has too few children, it is measured and laid out at 1080 by 1920 exactly,
		// then checked again; for position 1, at least two children must exist before the wait
		// ends.
		waitUntil("row " + position, () -> {
			if (list.getChildCount() <= position) {
				list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 1080, 1920);
			}
			return list.getChildCount() > position;
		});
		// The child index equals the adapter position only while the list is scrolled to the top,
		// as it is in these tests.
		return list.getChildAt(position);
	}


	/**
	 * Scans the help fragment's child fragments and returns the first one of the class that
	 * already has a view; it returns null when none has, so callers can use it inside waitUntil.
	 */
	private static Fragment page(SlidHelpFragment help, Class<?> cls) {
		for (Fragment f : help.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	/** The order list shown at the given level-2 tag once it has rows. */
	private static ListView waitList(FragmentActivity act, int rows) {
		waitUntil("order list", () -> {
			Fragment f = act.getSupportFragmentManager().findFragmentByTag("2");
			if (f == null || f.getView() == null) {
				return false;
			}
			ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
			return lv.getAdapter() != null && lv.getAdapter().getCount() > rows;
		});
		// The list is looked up again after the wait because the lambda cannot hand its local
		// back.
		return (ListView) act.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(android.R.id.list);
	}

	/**
	 * Returns the server's resultList for the logged-in account by posting the query with no
	 * parameters; the one-slot array lets the Answer callback pass the response out of the lambda.
	 */
	private static JSONArray addresses() {
		JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost("queryClothesAddress", null, new Answer(got));
		waitUntil("addresses", () -> got[0] != null);
		return got[0].getJSONArray("resultList");
	}

	/** A wash order, placed as the wash booking does. */
	static String washOrder() {
		JSONObject[] got = new JSONObject[1];
		JSONObject p = new JSONObject();
		p.put("phoneNumber", "13800000000");
		p.put("username", "张先生");
		p.put("address", "北京市朝阳区望京街1号");
		CsiiHttp.requstLoginPost("generateClothesOrder", p, new Answer(got));
		waitUntil("wash order", () -> got[0] != null);
		return got[0].getJSONObject("result").getString("orderNumber");
	}

	/** A print order of one 6-inch photo, uploaded as the print screen does. */
	static String printOrder() throws Exception {
		// Writes a 60 by 90 RGB JPEG to a temporary file so that the upload has a real image to
		// send.
		File photo = File.createTempFile("print", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 90, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", photo);
		JSONObject p = new JSONObject();
		p.put("isConnTerminal", false);
		p.put("currentNumber", 1);
		JSONArray numbers = new JSONArray();
		JSONObject n = new JSONObject();
		// The single numberList entry names "file0", one copy at size 6, matching the one file in
		// the upload array.
		n.put("name", "file0");
		n.put("number", 1);
		n.put("size", 6);
		numbers.add(n);
		p.put("numberList", numbers);
		// The arrays are final so that the anonymous listener can write into them.
		final JSONObject[] got = new JSONObject[1];
		final String[] err = new String[1];
		CsiiHttp.uploadFiles("syncUploadFile", new File[] { photo }, p, new CoreHttpAsync.OnUploadListener() {
			public void onSuccess(JSONObject response) {
				got[0] = response;
			}

			public void onError(String desc) {
				err[0] = desc;
			}

			public void progress(long uploaded, long total) {
			}
		});
		// The wait ends on either callback; the assertion then fails with the error text if the
		// upload was refused.
		waitUntil("print order", () -> got[0] != null || err[0] != null);
		assertNull(err[0]);
		return got[0].getString("orderNum");
	}
}
