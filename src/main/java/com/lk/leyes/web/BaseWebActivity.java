/*
 * Hosts a single web page screen. onCreate reads the launch extras and, when they hold "Web_URL",
 * tags them with FRAG_WEBVIEW and routes them through callback. callback installs a
 * BaseWebFragment unless one is already current, then sets the top title from the "Web_Title"
 * extra.
 */
package com.lk.leyes.web;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.activity.BaseActivity;

/**
 * Web容器Activity
 */
public class BaseWebActivity extends BaseActivity implements CallBack {

	public final static int FRAG_WEBVIEW = 1;
	public final static int BACK = 0x99;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && mBundle.containsKey("Web_URL")) {
			title = mBundle.getString("Web_Title");
			// Adding To_Frag is what lets callback route the extras; without it callback ignores
			// the bundle.
			mBundle.putInt("To_Frag", FRAG_WEBVIEW);
			callback(mBundle);
		}
	}
	
	@SuppressLint("CommitTransaction")
	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			int to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case FRAG_WEBVIEW:
				if (newFragment == null) {
					switchFragment(BaseWebFragment.newInstance(args), FRAG_WEBVIEW);
				} else {
					// Skips rebuilding when the current fragment is already a web page, so a
					// repeated call keeps the page that is already loaded.
					if (!(newFragment instanceof BaseWebFragment)) {
						switchFragment(BaseWebFragment.newInstance(args), FRAG_WEBVIEW);
					}
				}
				setTopTitle(title);
				break;
			case BACK:
				goBack();
				break;
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		if (level == 1) {
			level--;
			finish();
		} else {
			finish();
		}

	}
}
