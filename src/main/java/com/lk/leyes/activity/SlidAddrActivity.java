/*
 * Shows the user's address list and an address edit screen. The list loads at level 1 on start
 * with an "编辑" right button. FRAG_EDIT pushes the edit fragment at level 2 with a home button.
 * CALL_RIGHT and BACK let callers trigger the right-button and back actions through callback.
 */
package com.lk.leyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.addr.SlidAddrEditeFragment;
import com.lk.leyes.frag.slid.addr.SlidAddrListFragment;

/**
 * 用户地址
 */
public class SlidAddrActivity extends BaseActivity implements CallBack{

	/**
	 * CALL_RIGHT and BACK are action codes sent through callback, not fragments.
	 */
	public static final int FRAG_ADDRLIST = 1,FRAG_EDIT = 2,CALL_RIGHT=152,BACK=153;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_common);
		
		Bundle mBundle=new Bundle();
		mBundle.putInt("To_Frag", FRAG_ADDRLIST);
		callback(mBundle);
	}

	@Override
	public Bundle callback(Bundle args) {
		if(args!=null&&args.containsKey("To_Frag")){
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			
			case FRAG_ADDRLIST: // 地址列表
				if (newFragment == null) 
					switchFragment(SlidAddrListFragment.newInstance(args), 1);
				else if(!(newFragment instanceof SlidAddrListFragment)) 
					switchFragment(SlidAddrListFragment.newInstance(args), 1);
				
				// 设置标题
				setTopTitle(mResources.getString(R.string.slid_addr),"编辑");
				break;
				
			case CALL_RIGHT:
				callRight();
				break;

			case FRAG_EDIT: // 添加地址
				// Always builds a new edit fragment at level 2, on top of the list.
				switchFragment(SlidAddrEditeFragment.newInstance(args), 2);
				// 设置标题
				setTopTitle(mResources.getString(R.string.glad_addr_title),mResources.getDrawable(R.drawable.selector_btn_home));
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
		
		// At level 2 the edit entry is popped and newFragment is pointed back at the list tagged
		// "1".
		if(level==2){
			fm.popBackStackImmediate(level + "", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level + "");
		}else if(level==1){
			level--;
		}
		super.onBackPressed();
	}

	@Override
	public void callRight() {
		// The right button depends on the shown fragment: on the list it calls setStatus, and on
		// the edit screen it opens MainActivity and closes this one.
		if(newFragment instanceof SlidAddrListFragment){//编辑列表
			((SlidAddrListFragment)newFragment).setStatus();
		}else if(newFragment instanceof SlidAddrEditeFragment){//返回首页
			Intent mIntent=new Intent(this,MainActivity.class);
			startActivity(mIntent);
			finish();
		}
	}
}
