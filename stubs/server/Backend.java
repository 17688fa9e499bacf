/*
 * Stand-in (replacement backend server): the state and the transactions of the backend the app
 * talks to (users and SMS codes, addresses, wash / butler / print orders, payments and points,
 * appraisals, questions, messages), with its catalogue read from data.json. Every answer is
 * computed from the request and this state. ReplacementServer carries it over HTTP.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps every user, code, order, appraisal and served file in in-process maps and answers each
 * transaction from them and the data object, contacting no SMS, payment or push service.
 * Verification codes come back inside the answer. Payment parameters are prepared locally. In this
 * code an order becomes paid only through integralPay; no Alipay or WeChat notification ever marks
 * it paid.
 */
final class Backend {

	static final String OK = "000000";
	static final String NOT_LOGGED_IN = "000001";
	static final String REFUSED = "000002";
	static final String OUTSIDE_AREA = "000003";
	static final String OUTSIDE_HOURS = "000010";

	static final String UPDATE_FILE = "download/leyes.apk";

	// ------------------------------------------------------------------ state

	static final class User {
		String phone;
		String validId;
		String username;
		String headImageUrl;
		String registrationID;
		int integral;
		final Set<String> usedCodes = new HashSet<String>();
		final List<Address> addresses = new ArrayList<Address>();
		final List<Message> messages = new ArrayList<Message>();
		final List<JSONObject> questions = new ArrayList<JSONObject>();
		final List<WashOrder> washOrders = new ArrayList<WashOrder>();
		final List<ButlerOrder> butlerOrders = new ArrayList<ButlerOrder>();
		final List<PrintOrder> printOrders = new ArrayList<PrintOrder>();
	}

	static final class Address {
		int addressId;
		String username;
		String phoneNumber;
		String address;
	}

	static class ServiceOrder {
		User owner;
		String id;
		String orderNumber;
		String orderDate;
		String username;
		String phoneNumber;
		String address;
		int orderStatus;
		int payStatus;
		BigDecimal price = BigDecimal.ZERO;
		JSONObject staff;
		String time;
		final JSONArray timeline = new JSONArray();
		long appraiseId;
	}

	static final class WashOrder extends ServiceOrder {
		int totalCount;
		JSONArray items = new JSONArray();
		String videoUrl = "";
		/** Staff found the order's data incomplete: the list shows deliveryAddress "-1" until the pickup. */
		boolean dataMissing;
	}

	static final class ButlerOrder extends ServiceOrder {
	}

	static final class PrintOrder {
		User owner;
		String orderId;
		String orderNum;
		String createDate;
		BigDecimal price;
		int printNum;
		JSONArray numberList;
		final List<String> files = new ArrayList<String>();
		boolean paid;
		String fetchCode = "";
		String exStatus = "0";
	}

	static final class Message {
		String messageId;
		int messageType;
		String title;
		String content;
		String time;
		String isRead = "0";
		String previewImageUrl = "";
	}

	static final class Appraisal {
		long appraiseId;
		String orderId;
		String type;
		String servceQuality;
		String appraiseContent;
		String time;
	}

	static final class Pending {
		String phone;
		String code;
	}

	private final JSONObject data;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByValidId = new HashMap<String, User>();
	private final Map<String, Pending> verifyCodes = new HashMap<String, Pending>();
	private final Map<String, String> lastVerifyIdByPhone = new HashMap<String, String>();
	private final Map<String, ServiceOrder> ordersByNumber = new HashMap<String, ServiceOrder>();
	private final Map<String, PrintOrder> printByNumber = new HashMap<String, PrintOrder>();
	private final Map<Long, Appraisal> appraisals = new HashMap<Long, Appraisal>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private JSONObject versionInfo;
	private int seq;
	private KeyPair alipayKeys;

	Backend(JSONObject data) {
		this.data = data;
		this.versionInfo = data.getJSONObject("versionInfo");
		if (versionInfo == null) {
			versionInfo = new JSONObject();
		}
		publishUpdateFile();
	}

	byte[] file(String relativePath) {
		return files.get(relativePath);
	}

	/** Keeps a file to serve under its relative path. */
	void keep(String relativePath, byte[] data) {
		files.put(relativePath, data);
	}

	/** The relative path of a kept file that the request path ends with, or null. */
	String findFile(String requestPath) {
		for (String key : files.keySet()) {
			if (requestPath.endsWith("/" + key) || requestPath.equals(key)) {
				return key;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ dispatch

	JSONObject call(String trans, boolean security, JSONObject req) {
		User user = null;
		if (security) {
			user = usersByValidId.get(req.getString("validId"));
			if (user == null) {
				return fail(NOT_LOGGED_IN, "用户未登录或登录已失效");
			}
		}
		if ("checkUpdate".equals(trans)) return checkUpdate();
		if ("getVerifyCode".equals(trans)) return getVerifyCode(req);
		if ("registe".equals(trans)) return registe(req);
		if ("queryClothesPrice".equals(trans)) return queryClothesPrice();
		if ("queryPhotoSizePrice".equals(trans)) return queryPhotoSizePrice();
		if ("queryTerminalMap".equals(trans)) return page(data.getJSONArray("terminals"), req);
		if ("queryCommunity".equals(trans)) return page(data.getJSONArray("community"), req);
		if (!security) {
			// every other transaction needs the login context
			return fail(NOT_LOGGED_IN, "用户未登录或登录已失效");
		}
		if ("checkRecommendedCode".equals(trans)) return checkRecommendedCode(user, req);
		if ("queryAssets".equals(trans)) return queryAssets(user);
		if ("addClothesAddress".equals(trans)) return addClothesAddress(user, req);
		if ("queryClothesAddress".equals(trans)) return queryClothesAddress(user);
		if ("deleteClothesAddress".equals(trans)) return deleteClothesAddress(user, req);
		if ("generateClothesOrder".equals(trans)) return generateOrder(user, req, false);
		if ("generateManagerBespeakOrder".equals(trans)) return generateOrder(user, req, true);
		if ("queryClothesOrder".equals(trans)) return queryClothesOrder(user, req);
		if ("queryClothesDetail".equals(trans)) return queryClothesDetail(user, req);
		if ("canleClothesOrder".equals(trans)) return canleClothesOrder(user, req);
		if ("evaluateClothesOrder".equals(trans)) return evaluateClothesOrder(user, req);
		if ("queryAppraiseDetail".equals(trans)) return queryAppraiseDetail(user, req);
		if ("queryAlipayRSAKey".equals(trans)) return queryAlipayRSAKey(user, req);
		if ("wechatPay".equals(trans)) return wechatPay(user, req);
		if ("integralPay".equals(trans)) return integralPay(user, req);
		if ("queryPrintFetchCode".equals(trans)) return queryPrintFetchCode(user, req);
		if ("queryFetchCode".equals(trans)) return queryFetchCode(user, req);
		if ("queryManagerOrder".equals(trans)) return queryManagerOrder(user, req);
		if ("queryManagerOrderDetail".equals(trans)) return queryManagerOrderDetail(user, req);
		if ("modifyManagerOrder".equals(trans)) return modifyManagerOrder(user, req);
		if ("queryQuestion".equals(trans)) return queryQuestion(user, req);
		if ("submitQuestion".equals(trans)) return submitQuestion(user, req);
		if ("queryMessage".equals(trans)) return queryMessage(user, req);
		if ("queryUnreadMessageNumber".equals(trans)) return queryUnreadMessageNumber(user);
		if ("queryMessageDetail".equals(trans)) return queryMessageDetail(user, req);
		return fail(REFUSED, "不支持的交易：" + trans);
	}

	/** Multipart uploads: the form field content (JSON) and the file parts file0..n. */
	JSONObject upload(String trans, JSONObject content, Map<String, Multipart.Part> parts) {
		User user = usersByValidId.get(content.getString("validId"));
		if (user == null) {
			// the print screen looks for the code inside desc
			return fail(NOT_LOGGED_IN, "用户身份失效[000001]");
		}
		if ("syncUploadFile".equals(trans)) return syncUploadFile(user, content, parts);
		if ("syncUploadVideoFile".equals(trans)) return syncUploadVideoFile(user, content, parts);
		return fail(REFUSED, "不支持的交易：" + trans);
	}

	// ------------------------------------------------------------------ answers

	static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("status", OK);
		o.put("desc", "成功");
		return o;
	}

	static JSONObject fail(String status, String desc) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("desc", desc);
		return o;
	}

	private int pageSize() {
		int n = data.getIntValue("pageSize");
		return n > 0 ? n : 10;
	}

	/** One page (currentPage from 1) of a list; a page past the end is empty. */
	private JSONObject page(List<?> all, JSONObject req) {
		JSONObject o = ok();
		o.put("resultList", pageOf(all, req));
		return o;
	}

	private JSONArray pageOf(List<?> all, JSONObject req) {
		JSONArray out = new JSONArray();
		if (all == null) {
			return out;
		}
		int current = req.getIntValue("currentPage");
		if (current < 1) {
			current = 1;
		}
		int from = (current - 1) * pageSize();
		for (int i = from; i < all.size() && i < from + pageSize(); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	// ------------------------------------------------------------------ config

	private JSONObject checkUpdate() {
		JSONObject o = ok();
		JSONObject v = new JSONObject(true);
		v.put("versionCode", versionInfo.getIntValue("versionCode"));
		v.put("versionName", versionInfo.getString("versionName"));
		v.put("updateType", str(versionInfo.getString("updateType")));
		v.put("updateDescription", str(versionInfo.getString("updateDescription")));
		v.put("updateUrl", baseUrl + UPDATE_FILE);
		byte[] apk = files.get(UPDATE_FILE);
		v.put("appSize", String.valueOf(apk == null ? 0 : apk.length));
		o.put("versionInfo", v);
		o.put("banners", data.getJSONArray("banners") == null ? new JSONArray() : data.getJSONArray("banners"));
		o.put("numberLimit", data.getIntValue("numberLimit"));
		return o;
	}

	String baseUrl = "";

	/** Staff publish a release: the update file is rebuilt and checkUpdate offers it. */
	void publishVersion(int versionCode, String versionName, String updateType, String description) {
		versionInfo = new JSONObject(versionInfo);
		versionInfo.put("versionCode", versionCode);
		versionInfo.put("versionName", versionName);
		versionInfo.put("updateType", updateType);
		versionInfo.put("updateDescription", description);
		publishUpdateFile();
	}

	/** The update package the server serves: a zip naming the published version. */
	private void publishUpdateFile() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("version.txt"));
			String text = "versionCode=" + versionInfo.getIntValue("versionCode") + "\nversionName="
					+ str(versionInfo.getString("versionName")) + "\n" + str(versionInfo.getString("updateDescription"))
					+ "\n";
			zip.write(text.getBytes(Multipart.UTF8));
			zip.closeEntry();
			zip.close();
			files.put(UPDATE_FILE, bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ login

	private JSONObject getVerifyCode(JSONObject req) {
		String phone = str(req.getString("phoneNumber")).trim();
		if (phone.length() != 11) {
			return fail(REFUSED, "请输入正确的手机号码");
		}
		Pending p = new Pending();
		p.phone = phone;
		p.code = String.format("%06d", random.nextInt(1000000));
		String verifyId = token();
		verifyCodes.put(verifyId, p);
		lastVerifyIdByPhone.put(phone, verifyId);
		JSONObject o = ok();
		o.put("verifyId", verifyId);
		// stands in for the SMS gateway: the code is told in the answer
		o.put("codeDesc", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7) + "，验证码：" + p.code);
		return o;
	}

	private JSONObject registe(JSONObject req) {
		String phone = str(req.getString("phoneNumber")).trim();
		String code = str(req.getString("securityCode")).trim();
		if (phone.length() == 0) {
			return fail(REFUSED, "请填写登录手机号码");
		}
		String verifyId = req.getString("verifyId");
		Pending p = verifyId == null ? null : verifyCodes.get(verifyId);
		if (p == null || !p.phone.equals(phone)) {
			return fail(REFUSED, "请先获取验证码");
		}
		if (!p.code.equals(code)) {
			return fail(REFUSED, "验证码错误");
		}
		verifyCodes.remove(verifyId);
		lastVerifyIdByPhone.remove(phone);
		User u = userFor(phone);
		if (req.getString("registrationID") != null) {
			u.registrationID = req.getString("registrationID");
		}
		JSONObject o = ok();
		o.put("desc", "登录成功");
		o.put("validId", u.validId);
		o.put("mobiePhone", u.phone);
		o.put("username", u.username);
		o.put("headImageUrl", u.headImageUrl);
		o.put("integral", u.integral);
		return o;
	}

	/** The user of a phone; created on its first login. */
	User userFor(String phone) {
		User u = usersByPhone.get(phone);
		if (u == null) {
			u = new User();
			u.phone = phone;
			u.validId = token();
			u.username = "乐洗用户" + phone.substring(Math.max(0, phone.length() - 4));
			u.headImageUrl = str(data.getString("defaultHeadImageUrl"));
			u.integral = data.getIntValue("newUserIntegral");
			usersByPhone.put(phone, u);
			usersByValidId.put(u.validId, u);
		}
		return u;
	}

	User user(String phone) {
		return usersByPhone.get(phone);
	}

	// ------------------------------------------------------------------ points

	private JSONObject checkRecommendedCode(User u, JSONObject req) {
		String code = str(req.getString("recommendedCode")).trim();
		JSONObject codes = data.getJSONObject("recommendedCodes");
		if (code.length() == 0 || codes == null || !codes.containsKey(code)) {
			return fail(REFUSED, "推荐码无效");
		}
		if (u.usedCodes.contains(code)) {
			return fail(REFUSED, "您已使用过该推荐码");
		}
		int points = codes.getIntValue(code);
		u.usedCodes.add(code);
		u.integral += points;
		JSONObject o = ok();
		o.put("Integral", points);
		o.put("integral", u.integral);
		return o;
	}

	private BigDecimal ratio() {
		BigDecimal r = data.getBigDecimal("ratio");
		return r == null || r.signum() == 0 ? new BigDecimal("0.01") : r;
	}

	private JSONObject queryAssets(User u) {
		JSONObject o = ok();
		o.put("integral", u.integral);
		o.put("ratio", ratio());
		return o;
	}

	// ------------------------------------------------------------------ addresses

	private JSONObject addClothesAddress(User u, JSONObject req) {
		String name = str(req.getString("username")).trim();
		String phone = str(req.getString("phoneNumber")).trim();
		String text = str(req.getString("address")).trim();
		if (name.length() == 0 || phone.length() == 0 || text.length() == 0) {
			return fail(REFUSED, "请输入完整内容");
		}
		if (!served(text)) {
			return fail(OUTSIDE_AREA, "该地址不在服务范围内");
		}
		Address a;
		if (req.containsKey("addressId")) {
			a = address(u, req.getIntValue("addressId"));
			if (a == null) {
				return fail(REFUSED, "地址不存在");
			}
		} else {
			a = new Address();
			a.addressId = ++seq;
			u.addresses.add(a);
		}
		a.username = name;
		a.phoneNumber = phone;
		a.address = text;
		JSONObject o = ok();
		o.put("addressId", a.addressId);
		return o;
	}

	private Address address(User u, int id) {
		for (Address a : u.addresses) {
			if (a.addressId == id) {
				return a;
			}
		}
		return null;
	}

	private JSONObject queryClothesAddress(User u) {
		JSONArray list = new JSONArray();
		for (Address a : u.addresses) {
			list.add(addressJson(a));
		}
		JSONObject o = ok();
		o.put("resultList", list);
		return o;
	}

	private static JSONObject addressJson(Address a) {
		JSONObject j = new JSONObject(true);
		j.put("addressId", a.addressId);
		j.put("username", a.username);
		j.put("phoneNumber", a.phoneNumber);
		j.put("address", a.address);
		j.put("deliveryAddress", a.address);
		return j;
	}

	private JSONObject deleteClothesAddress(User u, JSONObject req) {
		Address a = address(u, req.getIntValue("addressId"));
		if (a == null) {
			return fail(REFUSED, "地址不存在");
		}
		u.addresses.remove(a);
		return ok();
	}

	/** leyes.server.area: comma-separated words; an address is served when it contains one. */
	static boolean served(String address) {
		String words = System.getProperty("leyes.server.area", "北京");
		for (String w : words.split("[,，]")) {
			String t = w.trim();
			if (t.length() > 0 && address != null && address.contains(t)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ service hours

	/** leyes.server.hours "HH:mm-HH:mm": {open, close} in minutes of the day. */
	static int[] hours() {
		String h = System.getProperty("leyes.server.hours", "08:00-20:00").trim();
		String[] ends = h.split("-");
		return new int[] { minutes(ends[0]), minutes(ends[1]) };
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0].trim()) * 60 + (p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
	}

	static boolean inHours(Calendar now) {
		int[] h = hours();
		int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (h[0] <= h[1]) {
			return m >= h[0] && m < h[1];
		}
		return m >= h[0] || m < h[1];
	}

	/** The next opening time after now. */
	static Calendar nextOpening(Calendar now) {
		int open = hours()[0];
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, open / 60);
		c.set(Calendar.MINUTE, open % 60);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (!c.after(now)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c;
	}

	// ------------------------------------------------------------------ booking (wash and butler)

	private JSONObject generateOrder(User u, JSONObject req, boolean butler) {
		String name = str(req.getString("username")).trim();
		String phone = str(req.getString("phoneNumber")).trim();
		String typed = str(req.getString("address")).trim();
		Address saved = null;
		if (typed.length() == 0 && req.containsKey("addressId") && req.getIntValue("addressId") != -1) {
			saved = address(u, req.getIntValue("addressId"));
			if (saved == null) {
				return fail(REFUSED, "地址不存在");
			}
		}
		String where = saved != null ? saved.address : typed;
		if (name.length() == 0) {
			name = saved != null ? saved.username : u.username;
		}
		if (phone.length() == 0) {
			phone = saved != null ? saved.phoneNumber : u.phone;
		}
		if (!served(where)) {
			return fail(OUTSIDE_AREA, "该地址不在服务范围内");
		}
		Calendar now = Calendar.getInstance();
		Calendar visit;
		if (inHours(now)) {
			visit = (Calendar) now.clone();
			visit.add(Calendar.HOUR_OF_DAY, 1);
		} else if ("true".equals(req.getString("falg"))) {
			visit = nextOpening(now);
		} else {
			JSONObject o = fail(OUTSIDE_HOURS, "当前时段已约满");
			JSONObject r = new JSONObject(true);
			r.put("serviceTime", format(nextOpening(now).getTime(), "yyyy-MM-dd HH:mm"));
			o.put("result", r);
			return o;
		}
		if (saved == null) {
			// a typed address is kept as a new address of the user
			saved = findSame(u, name, phone, where);
			if (saved == null) {
				saved = new Address();
				saved.addressId = ++seq;
				saved.username = name;
				saved.phoneNumber = phone;
				saved.address = where;
				u.addresses.add(saved);
			}
		}
		JSONArray staffList = data.getJSONArray(butler ? "butlers" : "couriers");
		int n = ++seq;
		ServiceOrder order = butler ? new ButlerOrder() : new WashOrder();
		order.owner = u;
		order.id = String.valueOf(n);
		order.orderNumber = (butler ? "B" : "W") + format(now.getTime(), "yyyyMMdd") + String.format("%06d", n);
		order.orderDate = format(now.getTime(), "yyyy-MM-dd HH:mm:ss");
		order.username = name;
		order.phoneNumber = phone;
		order.address = where;
		order.staff = staffList == null || staffList.isEmpty() ? new JSONObject()
				: staffList.getJSONObject(n % staffList.size());
		order.time = format(visit.getTime(), "yyyy-MM-dd HH:mm");
		String staffName = str(order.staff.getString("realName"));
		addTimeline(order, butler ? "预约成功，管家" + staffName + "将于" + order.time + "上门服务"
				: "下单成功，取件员" + staffName + "将于" + order.time + "上门取件", null);
		if (butler) {
			u.butlerOrders.add(0, (ButlerOrder) order);
		} else {
			u.washOrders.add(0, (WashOrder) order);
		}
		ordersByNumber.put(order.orderNumber, order);
		JSONObject o = ok();
		JSONObject r = new JSONObject(true);
		r.put("realName", staffName);
		r.put("phoneNumber", str(order.staff.getString("phoneNumber")));
		r.put("headImageUrl", order.staff.getString("headImageUrl"));
		r.put("time", order.time);
		r.put("orderId", order.id);
		r.put("orderNumber", order.orderNumber);
		o.put("result", r);
		return o;
	}

	private static Address findSame(User u, String name, String phone, String where) {
		for (Address a : u.addresses) {
			if (a.address.equals(where) && a.username.equals(name) && a.phoneNumber.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private void addTimeline(ServiceOrder order, String content, String imageUrl) {
		JSONObject e = new JSONObject(true);
		if (imageUrl != null) {
			e.put("clothesImageUrl", imageUrl);
		}
		e.put("content", content);
		e.put("time", now("yyyy-MM-dd HH:mm"));
		order.timeline.add(e);
	}

	// ------------------------------------------------------------------ wash orders

	private static <T extends ServiceOrder> T find(List<T> orders, String id) {
		for (T o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The fields a list row of either kind of order carries. */
	private static JSONObject row(ServiceOrder o) {
		JSONObject j = new JSONObject(true);
		j.put("id", o.id);
		j.put("orderNumber", o.orderNumber);
		j.put("price", money(o.price));
		j.put("orderDate", o.orderDate);
		j.put("paystatus", String.valueOf(o.payStatus));
		j.put("status", String.valueOf(o.orderStatus));
		j.put("appraiseId", o.appraiseId);
		return j;
	}

	/** The detail answer of either kind of order, with the fields both carry. */
	private static JSONObject detail(ServiceOrder o) {
		JSONObject r = new JSONObject(true);
		r.put("id", o.id);
		r.put("orderNumber", o.orderNumber);
		r.put("orderDate", o.orderDate);
		r.put("orderStatus", o.orderStatus);
		r.put("payStatus", o.payStatus);
		r.put("username", o.username);
		r.put("phoneNumber", o.phoneNumber);
		r.put("address", o.address);
		r.put("price", o.price.setScale(2, RoundingMode.HALF_UP));
		r.put("time", o.time);
		r.put("staffInfo", o.staff);
		r.put("statusDesc", o.timeline);
		JSONObject a = ok();
		a.put("result", r);
		return a;
	}

	private JSONObject queryClothesOrder(User u, JSONObject req) {
		JSONArray list = new JSONArray();
		for (WashOrder w : u.washOrders) {
			JSONObject j = row(w);
			j.put("deliveryAddress", w.dataMissing ? "-1" : w.address);
			j.put("totalCount", w.totalCount);
			list.add(j);
		}
		return page(list, req);
	}

	private JSONObject queryClothesDetail(User u, JSONObject req) {
		WashOrder w = find(u.washOrders, str(req.getString("orderId")));
		if (w == null) {
			return fail(REFUSED, "订单不存在");
		}
		JSONObject o = detail(w);
		JSONObject r = o.getJSONObject("result");
		r.put("totalCount", String.valueOf(w.totalCount));
		r.put("videoUrl", w.videoUrl);
		r.put("washStatusDesc", w.items);
		return o;
	}

	private JSONObject canleClothesOrder(User u, JSONObject req) {
		WashOrder w = find(u.washOrders, str(req.getString("orderId")));
		if (w == null) {
			return fail(REFUSED, "订单不存在");
		}
		if (w.orderStatus == 0) {
			// not picked up yet: cancelled
		} else if (w.orderStatus == 5 && w.payStatus == 1) {
			// finished and paid: deleted from the list
		} else {
			return fail(REFUSED, "订单正在处理中，不能取消");
		}
		u.washOrders.remove(w);
		ordersByNumber.remove(w.orderNumber);
		return ok();
	}

	private JSONObject syncUploadVideoFile(User u, JSONObject content, Map<String, Multipart.Part> parts) {
		String number = str(content.getString("orderNum"));
		ServiceOrder o = ordersByNumber.get(number);
		if (!(o instanceof WashOrder) || o.owner != u) {
			return fail(REFUSED, "订单不存在");
		}
		Multipart.Part mp3 = parts.get("file0");
		if (mp3 == null || mp3.fileName == null || mp3.data.length == 0) {
			return fail(REFUSED, "未收到语音文件");
		}
		String path = "voice/" + number + ".mp3";
		files.put(path, mp3.data);
		((WashOrder) o).videoUrl = path;
		JSONObject a = ok();
		a.put("videoUrl", path);
		return a;
	}

	/**
	 * Back office: moves a wash order one stage on. The first call is the pickup: data's
	 * pickupGarments are counted and priced from the catalogue. Later calls go through the stages
	 * to finished (5).
	 */
	String advanceWashOrder(String orderNum) {
		ServiceOrder so = ordersByNumber.get(orderNum);
		if (!(so instanceof WashOrder)) {
			throw new IllegalArgumentException("no wash order " + orderNum);
		}
		WashOrder w = (WashOrder) so;
		if (w.orderStatus >= 5) {
			throw new IllegalStateException("wash order " + orderNum + " is finished");
		}
		JSONArray stages = data.getJSONArray("washStages");
		w.orderStatus++;
		String label = stages.getString(w.orderStatus);
		if (w.orderStatus == 1) {
			Map<String, Integer> garments = new LinkedHashMap<String, Integer>();
			JSONArray d = data.getJSONArray("pickupGarments");
			for (int i = 0; d != null && i < d.size(); i++) {
				garments.put(d.getJSONObject(i).getString("clothesId"), d.getJSONObject(i).getIntValue("number"));
			}
			BigDecimal total = BigDecimal.ZERO;
			int count = 0;
			JSONArray items = new JSONArray();
			for (Map.Entry<String, Integer> g : garments.entrySet()) {
				JSONObject c = garment(g.getKey());
				if (c == null) {
					throw new IllegalArgumentException("no garment " + g.getKey());
				}
				BigDecimal line = c.getBigDecimal("price").multiply(new BigDecimal(g.getValue()));
				JSONObject it = new JSONObject(true);
				it.put("clothesId", c.getString("clothesId"));
				it.put("clothesName", c.getString("clothesName"));
				it.put("number", String.valueOf(g.getValue()));
				it.put("unit", str(c.getString("unit")));
				it.put("amount", String.valueOf(g.getValue()));
				it.put("size", str(c.getString("unit")));
				it.put("totalPrice", money(line));
				items.add(it);
				total = total.add(line);
				count += g.getValue();
			}
			w.items = items;
			w.price = total;
			w.totalCount = count;
			w.dataMissing = false;
			// the courier photographs the garments at the pickup
			String photo = "images/wash/" + w.orderNumber + "/pickup.jpg";
			files.put(photo, files.get("images/wash/pickup.jpg"));
			addTimeline(w, label + "，共" + count + "件，合计" + money(total) + "元", photo);
		} else {
			addTimeline(w, label, null);
		}
		for (int i = 0; i < w.items.size(); i++) {
			w.items.getJSONObject(i).put("washStatus", label);
			w.items.getJSONObject(i).put("washStatusCode", String.valueOf(w.orderStatus));
		}
		return label;
	}

	/** Back office: staff mark a booked wash order's data as incomplete (they will call the user). */
	void markWashOrderIncomplete(String orderNum) {
		ServiceOrder so = ordersByNumber.get(orderNum);
		if (!(so instanceof WashOrder)) {
			throw new IllegalArgumentException("no wash order " + orderNum);
		}
		((WashOrder) so).dataMissing = true;
	}

	private JSONObject garment(String clothesId) {
		JSONArray cats = data.getJSONArray("clothesPrice");
		for (int i = 0; i < cats.size(); i++) {
			JSONArray items = cats.getJSONObject(i).getJSONArray("data");
			for (int k = 0; items != null && k < items.size(); k++) {
				if (clothesId.equals(items.getJSONObject(k).getString("clothesId"))) {
					return items.getJSONObject(k);
				}
			}
		}
		return null;
	}

	private JSONObject queryClothesPrice() {
		JSONObject o = ok();
		o.put("resultList", data.getJSONArray("clothesPrice"));
		return o;
	}

	// ------------------------------------------------------------------ butler orders

	private JSONObject queryManagerOrder(User u, JSONObject req) {
		JSONArray list = new JSONArray();
		for (ButlerOrder b : u.butlerOrders) {
			list.add(row(b));
		}
		return page(list, req);
	}

	private JSONObject queryManagerOrderDetail(User u, JSONObject req) {
		ButlerOrder b = find(u.butlerOrders, str(req.getString("orderId")));
		if (b == null) {
			return fail(REFUSED, "订单不存在");
		}
		return detail(b);
	}

	private JSONObject modifyManagerOrder(User u, JSONObject req) {
		ButlerOrder b = find(u.butlerOrders, str(req.getString("orderId")));
		if (b == null) {
			return fail(REFUSED, "订单不存在");
		}
		if (!"cancel".equals(req.getString("operateType"))) {
			return fail(REFUSED, "不支持的操作");
		}
		// the app sends "cancel" both to cancel a booked order and to delete a finished one
		if (b.orderStatus != 0 && b.orderStatus != 3) {
			return fail(REFUSED, "服务进行中，不能取消");
		}
		u.butlerOrders.remove(b);
		ordersByNumber.remove(b.orderNumber);
		return ok();
	}

	/** Back office: moves a butler order on: 1 visited and priced, 2 in service, 3 finished. */
	String advanceButlerOrder(String orderNum) {
		ServiceOrder so = ordersByNumber.get(orderNum);
		if (!(so instanceof ButlerOrder)) {
			throw new IllegalArgumentException("no butler order " + orderNum);
		}
		if (so.orderStatus >= 3) {
			throw new IllegalStateException("butler order " + orderNum + " is finished");
		}
		so.orderStatus++;
		String label = data.getJSONArray("butlerStages").getString(so.orderStatus);
		if (so.orderStatus == 1) {
			so.price = data.getBigDecimal("butlerPrice");
			addTimeline(so, label + "，服务费" + money(so.price) + "元", null);
		} else {
			addTimeline(so, label, null);
		}
		return label;
	}

	// ------------------------------------------------------------------ appraisals

	private JSONObject evaluateClothesOrder(User u, JSONObject req) {
		String type = str(req.getString("type"));
		String id = str(req.getString("orderId"));
		ServiceOrder order = "1".equals(type) ? find(u.butlerOrders, id) : find(u.washOrders, id);
		if (order == null) {
			return fail(REFUSED, "订单不存在");
		}
		int finished = order instanceof ButlerOrder ? 3 : 5;
		if (order.orderStatus != finished) {
			return fail(REFUSED, "订单尚未完成，不能评价");
		}
		if (order.appraiseId != 0) {
			return fail(REFUSED, "该订单已评价");
		}
		Appraisal a = new Appraisal();
		a.appraiseId = ++seq;
		a.orderId = id;
		a.type = "1".equals(type) ? "1" : "0";
		a.servceQuality = str(req.getString("servceQuality"));
		if (a.servceQuality.length() == 0) {
			a.servceQuality = "0";
		}
		a.appraiseContent = str(req.getString("content"));
		a.time = now("yyyy-MM-dd HH:mm");
		appraisals.put(a.appraiseId, a);
		order.appraiseId = a.appraiseId;
		JSONObject o = ok();
		o.put("appraiseId", a.appraiseId);
		return o;
	}

	private JSONObject queryAppraiseDetail(User u, JSONObject req) {
		Appraisal a = null;
		try {
			a = appraisals.get(Long.valueOf(str(req.getString("appraiseId")).trim()));
		} catch (NumberFormatException e) {
			// not a number: no such appraisal
		}
		if (a == null || ownerOf(a) != u) {
			return fail(REFUSED, "评价不存在");
		}
		JSONObject r = new JSONObject(true);
		r.put("appraiseId", a.appraiseId);
		r.put("servceQuality", a.servceQuality);
		r.put("appraiseContent", a.appraiseContent);
		r.put("time", a.time);
		JSONObject o = ok();
		o.put("result", r);
		return o;
	}

	private User ownerOf(Appraisal a) {
		for (User u : usersByPhone.values()) {
			for (WashOrder w : u.washOrders) {
				if (w.appraiseId == a.appraiseId) return u;
			}
			for (ButlerOrder b : u.butlerOrders) {
				if (b.appraiseId == a.appraiseId) return u;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ payment

	/** What a payment request names: the order, its amount, whether it is paid. */
	private final class Payable {
		ServiceOrder service;
		PrintOrder print;

		BigDecimal amount() {
			return print != null ? print.price : service.price;
		}

		boolean paid() {
			return print != null ? print.paid : service.payStatus == 1;
		}

		String number() {
			return print != null ? print.orderNum : service.orderNumber;
		}

		void markPaid() {
			if (print != null) {
				print.paid = true;
				print.fetchCode = newFetchCode();
			} else {
				service.payStatus = 1;
				addTimeline(service, "订单已支付", null);
			}
		}
	}

	/** Finds the order of a payment, or answers why it cannot be paid (as a JSONObject). */
	private Object payable(User u, JSONObject req) {
		int payWhat = req.getIntValue("payWhat");
		String number = str(req.getString("orderNum"));
		Payable p = new Payable();
		if (payWhat == 1) {
			p.print = printByNumber.get(number);
			if (p.print == null || p.print.owner != u) {
				return fail(REFUSED, "订单不存在");
			}
		} else if (payWhat == 2 || payWhat == 3) {
			ServiceOrder o = ordersByNumber.get(number);
			if (o == null || o.owner != u || (payWhat == 2) != (o instanceof WashOrder)) {
				return fail(REFUSED, "订单不存在");
			}
			if (o.orderStatus == 0) {
				return fail(REFUSED, "订单尚未确认金额，暂不能支付");
			}
			p.service = o;
		} else {
			return fail(REFUSED, "订单不存在");
		}
		if (p.paid()) {
			return fail(REFUSED, "该订单已支付");
		}
		int points = req.getIntValue("integralNum");
		if (points < 0 || points > u.integral) {
			return fail(REFUSED, "积分不足");
		}
		if (ratio().multiply(new BigDecimal(points)).compareTo(p.amount()) > 0) {
			return fail(REFUSED, "使用积分超过订单金额");
		}
		return p;
	}

	/** What is left to pay in money after the points. */
	private BigDecimal due(Payable p, JSONObject req) {
		BigDecimal cover = ratio().multiply(new BigDecimal(req.getIntValue("integralNum")));
		return p.amount().subtract(cover).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
	}

	private static String subject(int payWhat) {
		return payWhat == 1 ? "乐易思照片打印" : payWhat == 2 ? "乐易思洗衣" : "乐易思管家服务";
	}

	private JSONObject queryAlipayRSAKey(User u, JSONObject req) {
		Object p = payable(u, req);
		if (p instanceof JSONObject) {
			return (JSONObject) p;
		}
		Payable pay = (Payable) p;
		JSONObject ali = data.getJSONObject("alipay");
		StringBuilder s = new StringBuilder();
		s.append("partner=\"").append(ali.getString("partner")).append('"');
		s.append("&seller_id=\"").append(ali.getString("seller")).append('"');
		s.append("&out_trade_no=\"").append(pay.number()).append('"');
		s.append("&subject=\"").append(subject(req.getIntValue("payWhat"))).append('"');
		s.append("&body=\"").append(subject(req.getIntValue("payWhat"))).append("订单").append(pay.number())
				.append("，积分抵扣").append(req.getIntValue("integralNum")).append('"');
		s.append("&total_fee=\"").append(due(pay, req).toPlainString()).append('"');
		s.append("&notify_url=\"").append(baseUrl).append("alipayNotify\"");
		s.append("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"");
		try {
			if (alipayKeys == null) {
				// The order string is signed with an RSA key pair made here on first use and kept
				// only in this private field. With Alipay, by contrast, the merchant's own private
				// key signs the order, and Alipay checks it against the public key the merchant
				// registered with it.
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024, random);
				alipayKeys = g.generateKeyPair();
			}
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(alipayKeys.getPrivate());
			sig.update(s.toString().getBytes(Multipart.UTF8));
			String sign = java.util.Base64.getEncoder().encodeToString(sig.sign());
			s.append("&sign=\"").append(URLEncoder.encode(sign, "UTF-8")).append("\"&sign_type=\"RSA\"");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JSONObject o = ok();
		o.put("resultString", s.toString());
		return o;
	}

	private JSONObject wechatPay(User u, JSONObject req) {
		Object p = payable(u, req);
		if (p instanceof JSONObject) {
			return (JSONObject) p;
		}
		Payable pay = (Payable) p;
		JSONObject wx = data.getJSONObject("wechat");
		TreeMap<String, String> f = new TreeMap<String, String>();
		f.put("appid", wx.getString("appid"));
		f.put("partnerid", wx.getString("partnerid"));
		// Made up here from the time and a random token. In WeChat Pay a prepay id is issued by
		// WeChat's unified-order call, and no such call is made in this code, so WeChat would not
		// know this id.
		f.put("prepayid", "wx" + now("yyyyMMddHHmmss") + token().substring(0, 10));
		f.put("package", "Sign=WXPay");
		f.put("noncestr", token().substring(0, 16));
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet()) {
			s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		s.append("key=").append(wx.getString("key"));
		JSONObject r = new JSONObject(true);
		r.put("appid", f.get("appid"));
		r.put("partnerid", f.get("partnerid"));
		r.put("prepayid", f.get("prepayid"));
		r.put("packageVaule", f.get("package"));
		r.put("noncestr", f.get("noncestr"));
		r.put("timestamp", f.get("timestamp"));
		r.put("sign", md5(s.toString()).toUpperCase());
		JSONObject o = ok();
		o.put("result", r);
		return o;
	}

	private JSONObject integralPay(User u, JSONObject req) {
		Object p = payable(u, req);
		if (p instanceof JSONObject) {
			return (JSONObject) p;
		}
		Payable pay = (Payable) p;
		int points = req.getIntValue("integralNum");
		if (ratio().multiply(new BigDecimal(points)).compareTo(pay.amount()) < 0) {
			return fail(REFUSED, "积分不足以支付全部金额");
		}
		u.integral -= points;
		pay.markPaid();
		JSONObject o = ok();
		o.put("orderNum", pay.number());
		o.put("integral", u.integral);
		if (pay.print != null) {
			o.put("fetchCode", pay.print.fetchCode);
		}
		return o;
	}

	private String newFetchCode() {
		while (true) {
			String code = String.format("%08d", random.nextInt(100000000));
			boolean used = false;
			for (PrintOrder p : printByNumber.values()) {
				used |= code.equals(p.fetchCode);
			}
			if (!used) {
				return code;
			}
		}
	}

	// ------------------------------------------------------------------ print

	private BigDecimal photoPrice(int size) {
		JSONArray sizes = data.getJSONArray("photoSizes");
		for (int i = 0; i < sizes.size(); i++) {
			if (sizes.getJSONObject(i).getIntValue("size") == size) {
				return sizes.getJSONObject(i).getBigDecimal("price");
			}
		}
		return null;
	}

	private JSONObject queryPhotoSizePrice() {
		JSONArray list = new JSONArray();
		JSONArray sizes = data.getJSONArray("photoSizes");
		for (int i = 0; i < sizes.size(); i++) {
			JSONObject s = sizes.getJSONObject(i);
			JSONObject j = new JSONObject(true);
			j.put("size", s.getIntValue("size"));
			j.put("price", money(s.getBigDecimal("price")));
			j.put("name", s.getString("name"));
			list.add(j);
		}
		JSONObject o = ok();
		o.put("resultList", list);
		return o;
	}

	private JSONObject syncUploadFile(User u, JSONObject content, Map<String, Multipart.Part> parts) {
		JSONArray numberList = content.getJSONArray("numberList");
		if (numberList == null || numberList.isEmpty()) {
			return fail(REFUSED, "没有要打印的照片");
		}
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (int i = 0; i < numberList.size(); i++) {
			JSONObject item = numberList.getJSONObject(i);
			Multipart.Part file = parts.get(item.getString("name"));
			if (file == null || file.fileName == null || file.data.length == 0) {
				return fail(REFUSED, "照片" + item.getString("name") + "未上传");
			}
			BigDecimal unit = photoPrice(item.getIntValue("size"));
			int number = item.getIntValue("number");
			if (unit == null || number < 1) {
				return fail(REFUSED, "照片尺寸或数量有误");
			}
			total = total.add(unit.multiply(new BigDecimal(number)));
			count += number;
		}
		int n = ++seq;
		PrintOrder p = new PrintOrder();
		p.owner = u;
		p.orderId = String.valueOf(n);
		p.orderNum = "P" + now("yyyyMMdd") + String.format("%06d", n);
		p.createDate = now("yyyy-MM-dd HH:mm:ss");
		p.price = total;
		p.printNum = count;
		p.numberList = numberList;
		for (int i = 0; i < numberList.size(); i++) {
			String name = numberList.getJSONObject(i).getString("name");
			String path = "print/" + p.orderNum + "/" + name + ".jpg";
			files.put(path, parts.get(name).data);
			p.files.add(path);
		}
		u.printOrders.add(0, p);
		printByNumber.put(p.orderNum, p);
		JSONObject o = ok();
		o.put("orderNum", p.orderNum);
		o.put("orderId", p.orderId);
		o.put("totalPrice", total.setScale(2, RoundingMode.HALF_UP));
		o.put("currentNumber", count);
		o.put("createDate", p.createDate);
		o.put("fetchCode", "");
		return o;
	}

	private JSONObject printJson(PrintOrder p) {
		JSONObject j = new JSONObject(true);
		j.put("orderId", p.orderId);
		j.put("orderNum", p.orderNum);
		j.put("createDate", p.createDate);
		j.put("price", money(p.price));
		j.put("printNum", String.valueOf(p.printNum));
		j.put("fetchCode", p.fetchCode);
		j.put("exStatus", p.exStatus);
		j.put("exStatusDesc", "1".equals(p.exStatus) ? "已提取" : p.paid ? "未提取" : "未支付");
		return j;
	}

	private JSONObject queryPrintFetchCode(User u, JSONObject req) {
		JSONArray list = new JSONArray();
		for (PrintOrder p : u.printOrders) {
			list.add(printJson(p));
		}
		return page(list, req);
	}

	private PrintOrder printOrder(User u, JSONObject req) {
		String id = str(req.getString("orderId"));
		for (PrintOrder p : u.printOrders) {
			if (id.length() > 0 ? p.orderId.equals(id) : p.orderNum.equals(req.getString("orderNum"))) {
				return p;
			}
		}
		return null;
	}

	private JSONObject queryFetchCode(User u, JSONObject req) {
		PrintOrder p = printOrder(u, req);
		if (p == null) {
			return fail(REFUSED, "订单不存在");
		}
		if (!p.paid) {
			return fail(REFUSED, "订单尚未支付，支付后获取提取码");
		}
		JSONObject o = ok();
		o.put("fetchCode", p.fetchCode);
		o.put("orderId", p.orderId);
		o.put("orderNum", p.orderNum);
		return o;
	}

	/** Back office (the print terminal): photos fetched with a code; the order shows collected. */
	boolean fetchPrints(String fetchCode) {
		for (PrintOrder p : printByNumber.values()) {
			if (p.paid && p.fetchCode.equals(fetchCode) && "0".equals(p.exStatus)) {
				p.exStatus = "1";
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ help

	private JSONObject queryQuestion(User u, JSONObject req) {
		String orderId = str(req.getString("orderId"));
		String type = str(req.getString("type"));
		JSONObject results = new JSONObject(true);
		if (orderId.length() == 0) {
			results.put("clothesInfo", clothesInfo(u.washOrders.isEmpty() ? null : u.washOrders.get(0)));
			results.put("printInfo", printInfo(u.printOrders.isEmpty() ? null : u.printOrders.get(0)));
		} else if ("1".equals(type)) {
			JSONObject r = new JSONObject();
			r.put("orderId", orderId);
			PrintOrder p = printOrder(u, r);
			if (p == null) {
				return fail(REFUSED, "订单不存在");
			}
			results.put("printInfo", printInfo(p));
		} else {
			WashOrder w = find(u.washOrders, orderId);
			if (w == null) {
				return fail(REFUSED, "订单不存在");
			}
			results.put("clothesInfo", clothesInfo(w));
		}
		JSONObject o = ok();
		o.put("results", results);
		return o;
	}

	private JSONObject clothesInfo(WashOrder w) {
		JSONObject j = new JSONObject(true);
		j.put("orderId", w == null ? "" : w.id);
		j.put("orderNumber", w == null ? "" : w.orderNumber);
		j.put("totalPrice", w == null ? "" : money(w.price));
		j.put("createDate", w == null ? "" : w.orderDate);
		j.put("payStatus", w == null ? "" : w.payStatus == 1 ? "已支付" : "未支付");
		j.put("clothesQuestion", data.getJSONObject("questions").getJSONArray("clothes"));
		j.put("clothesOperation", data.getJSONObject("operations").getJSONArray("clothes").toJSONString());
		return j;
	}

	private JSONObject printInfo(PrintOrder p) {
		JSONObject j = new JSONObject(true);
		j.put("orderId", p == null ? "" : p.orderId);
		j.put("orderNumber", p == null ? "" : p.orderNum);
		j.put("totalPrice", p == null ? "" : money(p.price));
		j.put("createDate", p == null ? "" : p.createDate);
		j.put("code", p == null ? "" : p.fetchCode);
		j.put("printQuestion", data.getJSONObject("questions").getJSONArray("print"));
		j.put("printOperation", data.getJSONObject("operations").getJSONArray("print").toJSONString());
		return j;
	}

	private JSONObject submitQuestion(User u, JSONObject req) {
		String questionId = str(req.getString("questionId"));
		boolean known = false;
		for (String kind : new String[] { "clothes", "print" }) {
			JSONArray qs = data.getJSONObject("questions").getJSONArray(kind);
			for (int i = 0; i < qs.size(); i++) {
				known |= questionId.equals(qs.getJSONObject(i).getString("questionId"));
			}
		}
		if (!known) {
			return fail(REFUSED, "问题类型不存在");
		}
		JSONObject q = new JSONObject(true);
		q.put("submitId", ++seq);
		q.put("orderId", str(req.getString("orderId")));
		q.put("questionId", questionId);
		q.put("questionDetail", str(req.getString("questionDetail")));
		q.put("time", now("yyyy-MM-dd HH:mm"));
		u.questions.add(q);
		JSONObject o = ok();
		o.put("submitId", q.get("submitId"));
		return o;
	}

	List<JSONObject> questions(String phone) {
		User u = usersByPhone.get(phone);
		return u == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(u.questions);
	}

	// ------------------------------------------------------------------ messages

	String sendMessage(String phone, int messageType, String title, String content, byte[] previewImage) {
		User u = usersByPhone.get(phone);
		if (u == null) {
			throw new IllegalArgumentException("no user " + phone);
		}
		Message m = new Message();
		m.messageId = String.valueOf(++seq);
		if (previewImage != null) {
			String path = "images/message/" + m.messageId + ".png";
			files.put(path, previewImage);
			m.previewImageUrl = baseUrl + path;
		}
		m.messageType = messageType;
		m.title = title;
		m.content = content;
		m.time = now("yyyy-MM-dd HH:mm");
		u.messages.add(0, m);
		return m.messageId;
	}

	private JSONObject messageJson(Message m) {
		JSONObject j = new JSONObject(true);
		j.put("messageId", m.messageId);
		j.put("messageType", m.messageType);
		j.put("title", m.title);
		j.put("content", m.content);
		j.put("time", m.time);
		j.put("isRead", m.isRead);
		j.put("previewImageUrl", m.previewImageUrl);
		return j;
	}

	private JSONObject queryMessage(User u, JSONObject req) {
		int type = req.containsKey("messageType") ? req.getIntValue("messageType") : -1;
		JSONArray list = new JSONArray();
		for (Message m : u.messages) {
			if (type == -1 || m.messageType == type) {
				list.add(messageJson(m));
			}
		}
		return page(list, req);
	}

	private JSONObject queryUnreadMessageNumber(User u) {
		JSONObject o = ok();
		JSONArray list = new JSONArray();
		// -1 counts every type: 0 community, 1 mine, 2 discount
		for (int t = -1; t <= 2; t++) {
			int n = 0;
			for (Message m : u.messages) {
				if ("0".equals(m.isRead) && (t == -1 || m.messageType == t)) {
					n++;
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("messageType", t);
			item.put("unreadNumber", n);
			list.add(item);
		}
		o.put("resultList", list);
		return o;
	}

	private JSONObject queryMessageDetail(User u, JSONObject req) {
		String id = str(req.getString("messageId"));
		for (Message m : u.messages) {
			if (m.messageId.equals(id)) {
				m.isRead = "1";
				JSONObject o = ok();
				o.putAll(messageJson(m));
				return o;
			}
		}
		return fail(REFUSED, "消息不存在");
	}

	// ------------------------------------------------------------------ back-office reads

	JSONObject orderInfo(String orderNum) {
		ServiceOrder s = ordersByNumber.get(orderNum);
		if (s instanceof WashOrder) {
			JSONObject r = queryClothesDetail(s.owner, byId(s.id)).getJSONObject("result");
			r.put("appraiseId", s.appraiseId);
			return JSON.parseObject(r.toJSONString());
		}
		if (s instanceof ButlerOrder) {
			JSONObject r = queryManagerOrderDetail(s.owner, byId(s.id)).getJSONObject("result");
			r.put("appraiseId", s.appraiseId);
			return JSON.parseObject(r.toJSONString());
		}
		PrintOrder p = printByNumber.get(orderNum);
		if (p != null) {
			JSONObject r = printJson(p);
			r.put("paid", p.paid);
			r.put("files", p.files);
			return JSON.parseObject(r.toJSONString());
		}
		return null;
	}

	private static JSONObject byId(String id) {
		JSONObject r = new JSONObject();
		r.put("orderId", id);
		return r;
	}

	List<String> orderNumbers(String phone, String kind) {
		List<String> out = new ArrayList<String>();
		User u = usersByPhone.get(phone);
		if (u == null) {
			return out;
		}
		if ("wash".equals(kind)) for (WashOrder w : u.washOrders) out.add(w.orderNumber);
		if ("butler".equals(kind)) for (ButlerOrder b : u.butlerOrders) out.add(b.orderNumber);
		if ("print".equals(kind)) for (PrintOrder p : u.printOrders) out.add(p.orderNum);
		return out;
	}

	String pendingCode(String phone) {
		String verifyId = lastVerifyIdByPhone.get(phone);
		return verifyId == null ? null : verifyCodes.get(verifyId).code;
	}

	// ------------------------------------------------------------------ helpers

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Multipart.UTF8));
			StringBuilder out = new StringBuilder();
			for (byte x : d) {
				out.append(String.format("%02x", x & 0xff));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static String money(BigDecimal b) {
		return (b == null ? BigDecimal.ZERO : b).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now(String pattern) {
		return format(new Date(), pattern);
	}

	static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}
}
