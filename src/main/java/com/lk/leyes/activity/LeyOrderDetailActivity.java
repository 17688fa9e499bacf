/*
 * Shows an order's detail: a wash order (To_Frag 1) or a print order's extract code (To_Frag 2),
 * chosen from the launching intent's extras, which are also passed to the fragment. Both appear at
 * level 1 with a home drawable on the right, and that button closes the activity. Without extras
 * nothing is shown.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leyorder.PrintOrderDetailFragment;
import com.lk.leyes.frag.Leyorder.WashOrderDetailFragment;

public class LeyOrderDetailActivity extends BaseActivity implements CallBack
{
	public static final int BACK = 153;
	public static final int FRAG_GLADWASH_DETAIL = 1;
	public static final int FRAG_PRINT_DETAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
			case FRAG_GLADWASH_DETAIL:
				// A fragment is added only if none is current or the current one is of another
				// type.
				if (newFragment == null) {
					switchFragment(WashOrderDetailFragment.newInstance(args), 1);
				} else if (!(newFragment instanceof WashOrderDetailFragment)) {
					switchFragment(WashOrderDetailFragment.newInstance(args), 1);
				}
				setTopTitle(getResources().getString(R.string.glad_wash_orderdetail_title), 
						mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case FRAG_PRINT_DETAIL:
				if (newFragment == null) {
					switchFragment(PrintOrderDetailFragment.newInstance(args), 1);
				} else if (!(newFragment instanceof PrintOrderDetailFragment)) {
					switchFragment(PrintOrderDetailFragment.newInstance(args), 1);
				}
				setTopTitle(getResources().getString(R.string.print_order_extractcode), 
						mResources.getDrawable(R.drawable.selector_btn_home));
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
		// Both detail fragments sit at level 1 (FRAG_GLADWASH_DETAIL equals 1), so back drops to 0
		// and goBack finishes; for the print detail RESULT_OK is set first so the caller gets a
		// result.
		if (level == FRAG_GLADWASH_DETAIL) {
			level--;
			if (to_frag == FRAG_PRINT_DETAIL) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		} 
		super.onBackPressed();
	}
	
	@Override
	public void callRight() {
		finish();
	}

}
