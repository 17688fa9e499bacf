/*
 * Shows the settings screen and, one level deeper, the settings code screen. onCreate always
 * forces "To_Frag" to FRAG_SETTING while keeping any other launch extras in the bundle given to
 * the fragment. A FRAG_CODE request always adds a new code fragment at level 2, without the
 * instanceof check used at level 1. BACK routes to onBackPressed.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.setting.SlidSettingCodeFragment;
import com.lk.leyes.frag.slid.setting.SlidSettingFragment;

/**
 * 侧滑菜单>>>设置
 */
public class SlidSettingActivity extends BaseActivity implements CallBack {
	public static final int FRAG_SETTING = 1;
	public static final int FRAG_CODE = 2;
	public static final int BACK = 0x099;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		Bundle mBundle = getIntent().getExtras();
		// Extras may be absent, so a fresh bundle is made; any incoming "To_Frag" is overwritten.
		if(mBundle == null) mBundle = new Bundle();
		mBundle.putInt("To_Frag", FRAG_SETTING);
		callback(mBundle);
	}
	
	@Override
	@SuppressLint("CommitTransaction")
	public Bundle callback(Bundle bundle) {
		if((bundle != null) && (bundle.containsKey("To_Frag"))){
			to_frag = bundle.getInt("To_Frag");
			
			switch (to_frag) {
			case FRAG_SETTING:
				if(newFragment == null){
					switchFragment(SlidSettingFragment.newInstance(bundle), 1);
					
				}else{
					if(!(newFragment instanceof SlidSettingFragment)){
						switchFragment(SlidSettingFragment.newInstance(bundle), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_setting));
				break;
			case FRAG_CODE:
				switchFragment(SlidSettingCodeFragment.newInstance(bundle), 2);
				setTopTitle(getResources().getString(R.string.slid_setting_code));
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
		
		if(level == 2){
			// From level 2 the entry tagged "2" is popped inclusively and level becomes 1.
			// newFragment is then refreshed to the fragment tagged "1", so later requests compare
			// against the settings screen.
			fm.popBackStackImmediate(level+"", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level+"");
			
		}else if(level == 1){
			level--;
		}
		super.onBackPressed();
	}
}
