package com.core.volley.toolbox;

import com.core.volley.AuthFailureError;

/**
* 身份验证图章持有人接口接口（可选）
*/
public interface Authenticator {
    /**
     * 同步检索身份验证令牌。 请注意，此方法*阻止*；异步检索令牌时不要使用。
     */
	 //阻塞方法，异步请求不要尝试
    String getAuthToken() throws AuthFailureError;

    /**
     * 使身份验证令牌无效。
     */
    void invalidateAuthToken(String authToken);
}
