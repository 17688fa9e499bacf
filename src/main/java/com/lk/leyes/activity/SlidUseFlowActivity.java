/*
 * Shows the usage-flow screen with a home button in the title bar. onCreate tags the launch extras
 * with FRAG_FLOW and passes them to callback, which adds SlidUseFlowFragment at level 1 unless one
 * is current. The right title-bar action jumps to MainActivity.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.core.module.image.ImageLoader;
import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.useflow.SlidUseFlowFragment;

/**
 * 侧滑菜单>>>使用流程
 */
public class SlidUseFlowActivity extends BaseActivity implements CallBack {
	public static final int FRAG_FLOW = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		Bundle mBundle = getIntent().getExtras();
		// Without launch extras callback is never called and no fragment is added.
		if(mBundle != null){
			mBundle.putInt("To_Frag", FRAG_FLOW);
			callback(mBundle);
		}
	}
	
	@Override
	@SuppressLint("CommitTransaction")
	public Bundle callback(Bundle bundle) {
		if((bundle != null) && (bundle.containsKey("To_Frag"))){
			to_frag = bundle.getInt("To_Frag");
			
			switch (to_frag) {
			case FRAG_FLOW:
				if(newFragment == null){
					switchFragment(SlidUseFlowFragment.newInstance(bundle), 1);
					
				}else{
					if(!(newFragment instanceof SlidUseFlowFragment)){
						switchFragment(SlidUseFlowFragment.newInstance(bundle), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.use_flow), mResources.getDrawable(R.drawable.selector_btn_home));
				break;
				
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void finish() {
		//清除图片内存缓存
		ImageLoader.getInstance().clearMemory();
		// Every path that calls finish, including the home action below, first clears the image
		// loader's memory cache.
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Only level 1 is unwound here; this screen never goes deeper than its single fragment.
		if(level == 1){
			level -= 1;
		}
		super.onBackPressed();
	}

	@Override
	public void callRight() {
		//返回主页
		Intent mIntent  = new Intent(this, MainActivity.class);
		startActivity(mIntent);
		finish();
	}
	
}
