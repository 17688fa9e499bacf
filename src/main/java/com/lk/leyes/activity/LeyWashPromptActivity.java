/*
 * Routes the launching intent's extras through its own callback, so one switch handles both the
 * first page and any later callback calls. The success code loads the success fragment and its
 * title. The out-of-area and fail codes share the fail fragment. Code 153 behaves like a back
 * press.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leywash.WashOrderFailFragment;
import com.lk.leyes.frag.Leywash.WashOrderSuccessFragment;

/**
 * 下单结果提示，由intent的"To_Frag"决定：1 下单成功（"WashEntity"为WashPersonEntity），
 * 2 地址不在服务范围（000003），3 下单失败（000006）
 */
public class LeyWashPromptActivity extends BaseActivity implements CallBack {
	public static final int BACK = 153;
	public static final int PROMPT_SUCCESS = 1;
	public static final int PROMPT_OUTOFAREA = 2;
	public static final int PROMPT_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Extras without a To_Frag key are ignored inside callback, so no fragment is shown.
			callback(mBundle);
		}
	}

	@SuppressLint("CommitTransaction")
	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case PROMPT_SUCCESS:
				// The whole args bundle is handed on, so its extras reach the fragment.
				switchFragment(WashOrderSuccessFragment.newInstance(args), 1);
				setTopTitle(mResources.getString(R.string.prompt_wash_success_title));
				break;
			case PROMPT_OUTOFAREA:
			case PROMPT_FAIL:
				// 000006没有单独的页面，与地址不在服务范围共用失败页
				switchFragment(WashOrderFailFragment.newInstance(args), 1);
				setTopTitle(mResources.getString(R.string.prompt_wash_fail_title));
				break;
			case BACK:
				onBackPressed();
				break;
			default:
				break;
			}
		}
		// Always null; callers get no result bundle.
		return null;
	}

	@Override
	public void onBackPressed() {
		if (level == 1) {
			level--;
		}
		super.onBackPressed();
	}
}
