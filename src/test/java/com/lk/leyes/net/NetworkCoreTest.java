package com.lk.leyes.net;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.BaseParameter;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.common.ConfigManager;
import com.lk.leyes.user.UserManager;

import org.junit.Test;

/** The network core against the replacement server: encrypted transport, config, login. */
public class NetworkCoreTest extends AppTestBase {

	@Test
	public void checkUpdateAnswerBecomesTheConfig() {
		server.publishVersion(7, "1.7", "1", "新版本");
		final JSONObject[] got = new JSONObject[1];
		CsiiHttp.requstPost("checkUpdate", null, new Answer(got));
		waitUntil("checkUpdate", () -> got[0] != null);
		ConfigManager.getInstance().init(app(), got[0]);
		assertEquals(7, ConfigManager.getInstance().getVersion().getVersionCode());
		assertEquals("1", ConfigManager.getInstance().getVersion().getUpdateType());
		assertFalse(ConfigManager.getInstance().getBanners().isEmpty());
		assertTrue(ConfigManager.getInstance().getNumberLimit() > 0);
	}

	@Test
	public void codeLogsInAndValidIdJoinsTheBaseParameters() {
		login("13800000001");
		assertTrue(UserManager.isLogin);
		assertEquals(server.validId("13800000001"), BaseParameter.getInstance(app()).getParamter().getString("validId"));
	}

	@Test
	public void wrongCodeIsRefused() {
		final JSONObject[] got = new JSONObject[1];
		JSONObject p = new JSONObject();
		p.put("phoneNumber", "13800000002");
		CsiiHttp.requstPost("getVerifyCode", p, new Answer(got));
		waitUntil("code", () -> got[0] != null);
		JSONObject q = new JSONObject();
		q.put("phoneNumber", "13800000002");
		q.put("verifyId", got[0].getString("verifyId"));
		q.put("securityCode", "000000".equals(server.pendingCode("13800000002")) ? "111111" : "000000");
		got[0] = null;
		CsiiHttp.requstPost("registe", q, new Answer(got));
		waitUntil("registe", () -> got[0] != null);
		assertNotEquals("000000", got[0].getString("status"));
		assertNull(got[0].getString("validId"));
	}
}
