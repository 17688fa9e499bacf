/*
 * Hosts the community list fragment at level 1. onCreate routes itself through callback with
 * To_Frag 1, and other code can call callback with To_Frag 1 to show the list or 153 to go back.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leycommunity.CommunityFragment;

public class LeyCommunityActivity extends BaseActivity implements CallBack
{
	public static final int BACK = 153;
	public static final int FRAG_INFOLIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		Bundle mBundle = new Bundle();
		mBundle.putInt("To_Frag", FRAG_INFOLIST);
		callback(mBundle);
	}

	@SuppressLint("CommitTransaction")
	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case FRAG_INFOLIST:
				// A new list fragment is added only when none is current or the current one is
				// another type, so a repeated request just resets the title.
				if (newFragment == null) {
					switchFragment(CommunityFragment.newInstance(args), 1);
				} else if(!(newFragment instanceof CommunityFragment)) {
					switchFragment(CommunityFragment.newInstance(args), 1);
				}
				setTopTitle(getResources().getString(R.string.glad_community_title));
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
		// Dropping level from 1 to 0 makes goBack finish the activity.
		if (level == FRAG_INFOLIST) {
			level--;
		} 
		super.onBackPressed();
	}

}
