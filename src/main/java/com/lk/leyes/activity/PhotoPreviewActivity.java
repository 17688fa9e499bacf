/*
 * Hosts photo preview fragments. The intent's extras choose the normal preview when they hold
 * urlList and the special preview otherwise. The same callback also accepts a BACK request, and
 * back navigation walks the fragment stack by level. The right title button returns RESULT_OK and
 * closes the screen at level 1.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.photopreview.PhotoPreviewFragment;
import com.lk.leyes.frag.photopreview.PhotoPreviewSpecialFragment;

/**
 * 图片预览
 *
 */
public class PhotoPreviewActivity extends BaseActivity implements CallBack{
	
	/**
	 * BACK is an action code for callback, not a fragment.
	 */
	public static final int FRAG_PHOTOPREVIEW = 1,FRAG_SPECIALPHOTOPREVIEW = 2,BACK=153;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_notitle);
		
		//接收界面跳转参数
		Bundle mBundle = getIntent().getExtras();
		// With no extras, no fragment is loaded.
		if(null!=mBundle){
			if(mBundle.containsKey("urlList")){//默认预览界面
				mBundle.putInt("To_Frag", FRAG_PHOTOPREVIEW);
			}else{//特殊预览界面
				mBundle.putInt("To_Frag", FRAG_SPECIALPHOTOPREVIEW);
			}
			callback(mBundle);
		}
	}

	@SuppressLint("CommitTransaction")
	@Override
	public Bundle callback(Bundle args) {
		// A preview is replaced only when none is shown or it is of another type; both go in at
		// level 1.
		if(args!=null&&args.containsKey("To_Frag")){
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case FRAG_PHOTOPREVIEW: // 正常预览照片
				if (newFragment == null)
					switchFragment(PhotoPreviewFragment.newInstance(args), 1);
				else if(!(newFragment instanceof PhotoPreviewFragment))
					switchFragment(PhotoPreviewFragment.newInstance(args), 1);
				break;
			case FRAG_SPECIALPHOTOPREVIEW: // 特殊预览照片
				if (newFragment == null)
					switchFragment(PhotoPreviewSpecialFragment.newInstance(args), 1);
				else if(!(newFragment instanceof PhotoPreviewSpecialFragment))
					switchFragment(PhotoPreviewSpecialFragment.newInstance(args), 1);
				break;
				
			case BACK:
				onBackPressed();
				break;
			}
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		
		// At level 2 the back stack entry tagged "2" is popped and newFragment is pointed at the
		// one tagged "1" before the default handling runs.
		if(level==2){
			fm.popBackStackImmediate(level + "", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level + "");
			if (newFragment instanceof PhotoPreviewFragment) {
				
			}
		}else if(level==1){
			level--;
		}
		super.onBackPressed();
	}

	@Override
	public void callRight() {
		// Acts only at level 1 and returns an empty result intent.
		if(level==1){
			//返回结果并关闭
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
