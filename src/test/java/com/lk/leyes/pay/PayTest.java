/*
 * Opens the pay screen for print (PayWhat 1), wash (2) and butler (3) orders against the test
 * server and checks the order summary, the points box and the payment paths. Orders are created
 * the way the app creates them, through `CsiiHttp` requests (`call`, `book`, `uploadFiles`), and
 * the server is then advanced so that each order carries a price. Unless a static `testPayHook` is
 * set on `PayTask` or `WXAPIFactory`, a payment comes back unpaid. When a hook is set, it records
 * what would be sent and returns a paid answer. The hooks are static, so each test clears its hook
 * in `finally`. A paid order is read back from the pay screen's result intent.
 */
package com.lk.leyes.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.activity.PayActivity;
import com.lk.leyes.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Paying an order: summaries, the points box, points-only, Alipay and WeChat. */
public class PayTest extends AppTestBase {

	@Test
	public void eachKindShowsItsOrderAndTheServerTakesItsPayWhat() throws Exception {
		String phone = "13952000001";
		login(phone);
		// 150 points are shown as worth 1.50, which is 100 points per unit of money; the total
		// below stays 28.00 because the points box is off.
		server.addIntegral(phone, 150);
		JSONObject wash = pricedWashOrder(phone);
		View w = payScreen(2, wash).get().getWindow().getDecorView();
		assertEquals(wash.getString("orderNumber"), text(w, R.id.tv_orderno));
		assertEquals("王女士" + phone + "北京市朝阳区建国路1号" + "3件",
				text(w, R.id.tv_orderName) + text(w, R.id.tv_orderPhoton) + text(w, R.id.tv_orderAddress) + text(w, R.id.tv_orderCount));
		assertEquals("您有150积分,可抵1.50元", text(w, R.id.tv_integral));
		assertEquals("合计：￥28.00", text(w, R.id.tv_totalprice));
		payUnpaidByAlipay(w);

		JSONObject b = book("generateManagerBespeakOrder", phone);
		// Advancing the butler order gives it its price of 80.00 before its detail is queried.
		server.advanceButlerOrder(b.getString("orderNumber"));
		JSONObject q = new JSONObject();
		q.put("orderId", b.getString("orderId"));
		JSONObject butler = call("queryManagerOrderDetail", q).getJSONObject("result");
		View v = payScreen(3, butler).get().getWindow().getDecorView();
		assertEquals(b.getString("orderNumber") + "王女士" + phone + "北京市朝阳区建国路1号",
				text(v, R.id.butler_tv_orderno) + text(v, R.id.butler_tv_orderName)
						+ text(v, R.id.butler_tv_orderPhoton) + text(v, R.id.butler_tv_orderAddress));
		assertEquals("合计：￥80.00", text(v, R.id.tv_totalprice));
		payUnpaidByAlipay(v);

		// a print order as the print screen uploads it: 2 six-inch prints
		File photo = File.createTempFile("print", ".jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		JSONObject content = new JSONObject();
		content.put("isConnTerminal", false);
		// These fields decide what the print pay screen shows: a total of 1.60 and a count of 2
		// prints, from `currentNumber`.
		content.put("totalPrice", "1.60");
		content.put("currentNumber", 2);
		JSONArray numbers = new JSONArray();
		numbers.add(JSON.parseObject("{\"name\":\"file0\",\"number\":2,\"size\":6}"));
		content.put("numberList", numbers);
		final JSONObject[] uploaded = new JSONObject[1];
		// Uploaded as the print screen does it; the response is the order that is handed to the
		// pay screen.
		CsiiHttp.uploadFiles("syncUploadFile", new File[] { photo }, content, new CoreHttpAsync.OnUploadListener() {
			public void onSuccess(JSONObject response) {
				uploaded[0] = response;
			}

			public void onError(String desc) {
				fail(desc);
			}

			public void progress(long uploadedBytes, long total) {
			}
		});
		// The upload answers asynchronously, so the response is polled before it is used.
		waitUntil("upload", () -> uploaded[0] != null);
		View p = payScreen(1, uploaded[0]).get().getWindow().getDecorView();
		assertEquals(uploaded[0].getString("orderNum") + "2张", text(p, R.id.tv_orderno) + text(p, R.id.tv_ordercount));
		assertEquals("合计：￥1.60", text(p, R.id.tv_totalprice));
		payUnpaidByAlipay(p);
	}

	@Test
	public void pointsBoxClampsAndPointsCoveringAllPayByIntegralPay() {
		String phone = "13952000002";
		login(phone);
		server.addIntegral(phone, 5000);
		JSONObject wash = pricedWashOrder(phone);
		// from the order's detail, as the user pays
		Intent i = new Intent(app(), LeyOrderDetailActivity.class).putExtra("To_Frag", 1)
				.putExtra("washorderId", wash.getString("id")).putExtra("pushmsg", "");
		Activity detail = start(LeyOrderDetailActivity.class, i);
		// The submit button becomes clickable once the detail has loaded.
		waitUntil("detail", () -> detail.findViewById(R.id.btn_submit).isClickable());
		detail.findViewById(R.id.btn_submit).performClick();
		// The intent is kept so that the pay screen's result can be fed back to the detail screen
		// later.
		Intent toPay = shadowOf(detail).peekNextStartedActivity();
		PayActivity pay = (PayActivity) follow(detail);
		waitUntil("queryAssets", () -> text(pay.getWindow().getDecorView(), R.id.tv_integral).startsWith("您有"));
		assertEquals(View.GONE, pay.findViewById(R.id.layout_Integral2).getVisibility());
		// a touch that a parent takes over (cancelled) toggles nothing
		View sw = pay.findViewById(R.id.sv_Itgtick);
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(View.GONE, pay.findViewById(R.id.layout_Integral2).getVisibility());
		touch(sw);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_Integral2).getVisibility());
		EditText box = (EditText) pay.findViewById(R.id.et_Integral);
		// From 5000 points against a 28.00 order, the box turns 60000 into 600, which is worth
		// 6.00 and gives 28.00 - 6.00 = 22.00.
		box.setText("60000");
		assertEquals("600", box.getText().toString());
		assertEquals("抵扣6.00元", text(pay.getWindow().getDecorView(), R.id.tv_countuse));
		assertEquals("合计：￥22.00", text(pay.getWindow().getDecorView(), R.id.tv_totalprice));
		// 4000 is more than the 2800 points that cover 28.00, so the box is clamped to 2800 and
		// the total becomes 0.00.
		box.setText("4000");
		assertEquals("2800", box.getText().toString());
		assertEquals("合计：￥0.00", text(pay.getWindow().getDecorView(), R.id.tv_totalprice));
		// WeChat is chosen, but because points cover the whole amount the order is still paid by
		// points alone.
		pay.findViewById(R.id.layout_wechat).performClick();

		pay.findViewById(R.id.btn_pay).performClick();
		waitUntil("paid by points", pay::isFinishing);
		assertEquals(wash.getString("orderNumber"), paidOrder(pay).getString("orderNum"));
		assertEquals(1, server.orderInfo(wash.getString("orderNumber")).getIntValue("payStatus"));
		// 5000 - 2800 = 2200 points are left after paying.
		assertEquals(2200, server.integral(phone));
		// back on the detail, it reloads and shows the order paid
		shadowOf(detail).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		waitUntil("detail shows paid", () -> detail.getString(R.string.glad_wash_order_paied)
				.equals(text(detail.getWindow().getDecorView(), R.id.btn_submit)));
	}

	@Test
	public void alipayPaysOnlyWhenTheStandInSaysPaid() {
		String phone = "13952000003";
		login(phone);
		// 600 points, all of which go into the box below: worth 6.00, so the 28.00 order is sent
		// as 22.00.
		server.addIntegral(phone, 600);
		JSONObject wash = pricedWashOrder(phone);
		String number = wash.getString("orderNumber");
		PayActivity pay = payScreen(2, wash).get();
		touch(pay.findViewById(R.id.sv_Itgtick));
		((EditText) pay.findViewById(R.id.et_Integral)).setText("600");
		payUnpaidByAlipay(pay.getWindow().getDecorView());
		// A failed Alipay payment leaves the order unpaid and does not spend the points.
		assertEquals(0, server.orderInfo(number).getIntValue("payStatus"));
		assertEquals(600, server.integral(phone));

		final String[] sent = new String[1];
		// The hook records the order string the screen builds and returns an answer that the
		// screen treats as paid, so it finishes.
		PayTask.testPayHook = orderInfo -> {
			sent[0] = orderInfo;
			return "resultStatus={9000};memo={};result={}";
		};
		try {
			pay.findViewById(R.id.btn_pay).performClick();
			waitUntil("alipay paid", pay::isFinishing);
		} finally {
			// The hook is static; it is cleared even if the wait fails, so later tests get the
			// unpaid answer again.
			PayTask.testPayHook = null;
		}
		assertTrue(sent[0], sent[0].contains("out_trade_no=\"" + number + "\""));
		assertTrue(sent[0], sent[0].contains("total_fee=\"22.00\""));
		assertEquals("支付宝支付", paidOrder(pay).getString("payType"));
	}

	/** WeChat's answer reaches the app's own result screen, then the pay screen comes back. */
	private static void wechatAnswers(ActivityController<PayActivity> screen) {
		// The WeChat answer arrives as a started activity, which is waited for first.
		waitUntil("wechat answer", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		// The pay screen is paused while the entry screen takes the answer and finishes at once,
		// then resumed so it can act on that answer.
		screen.pause();
		Activity entry = follow(screen.get());
		assertTrue(entry instanceof WXPayEntryActivity && entry.isFinishing());
		screen.resume();
	}

	@Test
	public void wechatPaysOnlyWhenTheStandInSaysPaid() {
		String phone = "13952000004";
		login(phone);
		JSONObject wash = pricedWashOrder(phone);
		ActivityController<PayActivity> screen = payScreen(2, wash);
		PayActivity pay = screen.get();
		pay.findViewById(R.id.layout_wechat).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		wechatAnswers(screen);
		// Without a hook the WeChat payment comes back unpaid: the screen stays open and the order
		// stays unpaid.
		assertFalse(pay.isFinishing());
		assertEquals(0, server.orderInfo(wash.getString("orderNumber")).getIntValue("payStatus"));

		final PayReq[] sent = new PayReq[1];
		// Records the request handed over and returns 0, which makes the payment succeed.
		WXAPIFactory.testPayHook = (context, req) -> {
			sent[0] = (PayReq) req;
			return 0;
		};
		try {
			pay.findViewById(R.id.btn_pay).performClick();
			wechatAnswers(screen);
		} finally {
			WXAPIFactory.testPayHook = null;
		}
		assertEquals("YOUR_WECHAT_APP_ID", sent[0].appId);
		assertTrue(sent[0].prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", sent[0].packageValue);
		assertNotNull(sent[0].sign);
		assertTrue(pay.isFinishing());
		assertEquals("微信支付", paidOrder(pay).getString("payType"));
	}

	@Test
	public void noOrderNumberSendsNothing() {
		login("13952000005");
		JSONObject order = new JSONObject();
		// The order has a price but no order number.
		order.put("price", "10.00");
		PayActivity pay = payScreen(2, order).get();
		pay.findViewById(R.id.btn_pay).performClick();
		// shown at once: no answer of a request could have arrived without the looper running
		assertEquals("订单不存在", lastToast());
		// The screen is left neither locked nor finished, so the user can still act on it.
		assertFalse(pay.isLocked());
		assertFalse(pay.isFinishing());
		// A pay screen started without `FragParams` finishes immediately.
		assertTrue(start(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("PayWhat", 2)).isFinishing());
	}

	// ------------------------------------------------------------------

	private static ActivityController<PayActivity> payScreen(int payWhat, JSONObject order) {
		// The order goes to the screen as a JSON string under `FragParams`, with its kind under
		// `PayWhat`.
		Intent i = new Intent(app(), PayActivity.class).putExtra("PayWhat", payWhat).putExtra("FragParams",
				order.toJSONString());
		// `setup` takes the screen through create, start and resume before the assets query is
		// awaited.
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, i).setup();
		// Tests start acting only after the points line has loaded, so totals and the points box
		// are settled.
		waitUntil("queryAssets", () -> text(c.get().getWindow().getDecorView(), R.id.tv_integral).startsWith("您有"));
		return c;
	}

	/** Alipay chosen, the stand-in answers unpaid: a failure toast and the screen stays. */
	private static void payUnpaidByAlipay(View screen) {
		ShadowToast.reset();
		screen.findViewById(R.id.btn_pay).performClick();
		// The failure toast appears only after the asynchronous answer, hence the wait.
		waitUntil("alipay answer", () -> "支付失败".equals(lastToast()));
	}

	private static JSONObject paidOrder(Activity pay) {
		// A paid order is reported with RESULT_OK, and the order JSON is returned under
		// `FragParams`.
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		return JSON.parseObject(shadowOf(pay).getResultIntent().getStringExtra("FragParams"));
	}

	/** Books a wash order as the app does; staff pick it up, which prices it; its detail. */
	private static JSONObject pricedWashOrder(String phone) {
		JSONObject booked = book("generateClothesOrder", phone);
		// Staff picking the order up on the server is what prices it; before that the detail has
		// no total to pay.
		server.advanceWashOrder(booked.getString("orderNumber"));
		JSONObject q = new JSONObject();
		q.put("orderId", booked.getString("orderId"));
		return call("queryClothesDetail", q).getJSONObject("result");
	}

	private static JSONObject book(String trs, String phone) {
		JSONObject p = new JSONObject();
		p.put("phoneNumber", phone);
		p.put("username", "王女士");
		p.put("address", "北京市朝阳区建国路1号");
		return call(trs, p).getJSONObject("result");
	}

	private static JSONObject call(String trs, JSONObject param) {
		final JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstLoginPost(trs, param, new Answer(got));
		waitUntil(trs, () -> got[0] != null);
		// Fails with the whole answer as its message unless the status is "000000".
		assertEquals(got[0].toJSONString(), "000000", got[0].getString("status"));
		return got[0];
	}

	private static void touch(View v) {
		// A DOWN and UP pair at the same spot counts as one tap, which toggles the points switch.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

}
