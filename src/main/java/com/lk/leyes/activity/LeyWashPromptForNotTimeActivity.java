/*
 * Uses the same dispatch as the other prompt screens: intent extras go through callback, where
 * code 1 shows the not-time fragment with its title and code 153 goes back.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leywash.WashOrderNotTimeFragment;

/**
 * 时间段已约满（000010）：To_Frag 1 + "WashEntity"（WashNotTimeEntity）显示最早可预约时间，
 * 由用户确认继续下单或取消（To_Frag 153）
 */
public class LeyWashPromptForNotTimeActivity extends BaseActivity implements CallBack {
	public static final int BACK = 153;
	public static final int PROMPT_NOTTIME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			callback(mBundle);
		}
	}

	@SuppressLint("CommitTransaction")
	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case PROMPT_NOTTIME:
				switchFragment(WashOrderNotTimeFragment.newInstance(args), 1);
				setTopTitle(mResources.getString(R.string.prompt_wash_nottime_title));
				break;
			case BACK:
				onBackPressed();
				break;
			default:
				break;
			}
		}
		// Returns null for every code.
		return null;
	}

	@Override
	public void onBackPressed() {
		// At level 1 the counter is stepped down to 0 before the default back handling runs; any
		// other level passes through unchanged.
		if (level == 1) {
			level--;
		}
		super.onBackPressed();
	}
}
