/*
 * Shows the share screen. onCreate builds a bundle with "To_Frag" set to FRAG_SHARE and passes it
 * to callback, which adds SlidShareFragment at level 1 unless one is already current, then sets
 * the title. callback handles no back request here. The back key drops level 1 to 0 before default
 * handling.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.share.SlidShareFragment;

/**
 * 侧滑菜单>>>分享
 */
public class SlidShareActivity extends BaseActivity implements CallBack {
	public static final int FRAG_SHARE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		Bundle mBundle = new Bundle();
		mBundle.putInt("To_Frag", FRAG_SHARE);
		callback(mBundle);
	}
	
	@Override
	@SuppressLint("CommitTransaction")
	public Bundle callback(Bundle bundle) {
		if((bundle != null) && (bundle.containsKey("To_Frag"))){
			to_frag = bundle.getInt("To_Frag");
			
			switch (to_frag) {
			case FRAG_SHARE:
				if(newFragment == null){
					switchFragment(SlidShareFragment.newInstance(bundle), 1);
					
				}else{
					if(!(newFragment instanceof SlidShareFragment)){
						switchFragment(SlidShareFragment.newInstance(bundle), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_share));
				break;
				
			default:
				break;
			}
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		
		if(level == 1){
			level -= 1;
		}
		super.onBackPressed();
	}
	
}
