/*
 * Shows the map screen. onCreate builds its own bundle with "To_Frag" set to FRAG_MAP and sends it
 * through callback, which adds SlidMapFragment at level 1 unless one is already current and sets
 * the title. Passing BACK to callback routes to onBackPressed, which drops level 1 to 0 before
 * default back handling.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.map.SlidMapFragment;

/**
 * 侧滑菜单>>>网点
 */
public class SlidMapActivity extends BaseActivity implements CallBack {
	public static final int FRAG_MAP = 1;
	/**
	 * Lets a caller of callback request back navigation through the same path as the back key.
	 */
	public static final int BACK = 0x099;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		Bundle mBundle = new Bundle();
		mBundle.putInt("To_Frag", FRAG_MAP);
		callback(mBundle);
	}
	
	@Override
	@SuppressLint("CommitTransaction")
	public Bundle callback(Bundle bundle) {
		if((bundle != null) && (bundle.containsKey("To_Frag"))){
			to_frag = bundle.getInt("To_Frag");
			
			switch (to_frag) {
			case FRAG_MAP:
				if(newFragment == null){
					switchFragment(SlidMapFragment.newInstance(bundle), 1);
					
				}else{
					if(!(newFragment instanceof SlidMapFragment)){
						switchFragment(SlidMapFragment.newInstance(bundle), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_map));
				break;
			case BACK:
				onBackPressed();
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
