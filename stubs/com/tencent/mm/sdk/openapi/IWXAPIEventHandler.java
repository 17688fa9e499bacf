// Stand-in for the WeChat SDK's IWXAPIEventHandler (only the answer callback the app uses).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
