/*
 * Starts on the help fragment at level 1. Through callback it can push a wash or print order list
 * at level 2, each built with a second argument of 1 and shown with a home button. Back pops level
 * 2 to return to help, and the right button closes the activity while an order list is shown.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leyprint.PrintOrderListFragment;
import com.lk.leyes.frag.Leywash.WashOrderListFragment;
import com.lk.leyes.frag.slid.help.SlidHelpFragment;

/**
 * 增值服务订单
 */
public class SlidHelpActivity extends BaseActivity implements CallBack{
	
	public static final int FRAG_HELP = 1,FRAG_HELP_WASHORDERS = 2,FRAG_HELP_PRINTORDERS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		Bundle mBundle=new Bundle();
		mBundle.putInt("To_Frag", FRAG_HELP);
		callback(mBundle);
		
	}

	@SuppressWarnings("static-access")
	@Override
	public Bundle callback(Bundle args) {
		if(args!=null&&args.containsKey("To_Frag")){
			
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			
			// The help fragment is replaced only when none is shown or it is of another type.
			case FRAG_HELP://帮助
				// 初始化FRAG_HELP
				if (newFragment == null) 
					switchFragment(SlidHelpFragment.newInstance(args), 1);
				else if(!(newFragment instanceof SlidHelpFragment))
					switchFragment(SlidHelpFragment.newInstance(args), 1);
				// 设置标题
				setTopTitle(getResources().getString(R.string.slid_help));
				break;
			
			case FRAG_HELP_WASHORDERS://洗衣
				// Each request builds a new list at level 2, on top of help.
				switchFragment(WashOrderListFragment.newInstance(args,1), 2);
				// 设置标题
				setTopTitle(getResources().getString(R.string.slid_wash_item_title),mResources.getDrawable(R.drawable.selector_btn_home));
				break;
				
			case FRAG_HELP_PRINTORDERS://打印
				switchFragment(PrintOrderListFragment.newInstance(args, 1), 2);
				// 设置标题
				setTopTitle(getResources().getString(R.string.slid_print_item_title),mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			
			}
		}
			
		return null;
	}
	
	@Override
	public void onBackPressed() {
		
		// At level 2 the list entry is popped and newFragment is pointed back at the help fragment
		// tagged "1".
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
		// On the help fragment the right button does nothing.
		if(newFragment instanceof WashOrderListFragment){//返回首页
	    	finish();
	    }else if(newFragment instanceof PrintOrderListFragment){//返回首页
	    	finish();
	    }
	}
}
