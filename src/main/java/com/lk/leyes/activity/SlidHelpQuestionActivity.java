/*
 * Hosts one of three help screens: wash-order help, print-order help, or the user's own questions.
 * The choice comes from the integer under "To_Frag" in the launch extras. onCreate hands the
 * extras to callback, which adds the matching fragment at level 1 only when the inherited
 * newFragment is not already of that type, then sets the title with a home button. The back key
 * unwinds the inherited level counter before default back handling, and the right title-bar action
 * leaves for MainActivity.
 */
package com.lk.leyes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.slid.help.SlidPrintHelpFragment;
import com.lk.leyes.frag.slid.help.SlidWashHelpFragment;
import com.lk.leyes.frag.slid.help.question.SlidAskQuestionFragment;

/**
 * 侧滑菜单>>>帮助>>>我的问题，以及 洗衣、打印订单的帮助
 */
public class SlidHelpQuestionActivity extends BaseActivity implements CallBack {
	/**
	 * Values read from "To_Frag"; any other value leaves the screen and title unchanged.
	 */
	public static final int FRAG_HELP_WASH = 1;
	public static final int FRAG_HELP_PRINT = 2;
	public static final int FRAG_HELP_QUESTION = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		//根据传递的参数选择显示哪个Fragment
		callback(getIntent().getExtras());
	}
	
	@Override
	public Bundle callback(Bundle bundle) {
		// With null extras or no "To_Frag" key nothing is shown; callback always returns null.
		if((bundle != null) && (bundle.containsKey("To_Frag"))){
			to_frag = bundle.getInt("To_Frag");
			
			switch (to_frag) {
			case FRAG_HELP_WASH:
				// The instanceof checks avoid rebuilding the fragment when the same screen is
				// requested again, but the title below is reset either way.
				if(newFragment == null){
					switchFragment(SlidWashHelpFragment.newInstance(bundle, false), 1);
					
				}else{
					if(!(newFragment instanceof SlidWashHelpFragment)){
						switchFragment(SlidWashHelpFragment.newInstance(bundle, false), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_wash_orders), mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case FRAG_HELP_PRINT:
				if(newFragment == null){
					switchFragment(SlidPrintHelpFragment.newInstance(bundle, false), 1);
					
				}else{
					if(!(newFragment instanceof SlidPrintHelpFragment)){
						switchFragment(SlidPrintHelpFragment.newInstance(bundle, false), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_print_orders), mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case FRAG_HELP_QUESTION:
				if(newFragment == null){
					switchFragment(SlidAskQuestionFragment.newInstance(bundle), 1);
					
				}else{
					if(!(newFragment instanceof SlidAskQuestionFragment)){
						switchFragment(SlidAskQuestionFragment.newInstance(bundle), 1);
					}
				}
				setTopTitle(getResources().getString(R.string.slid_help_ask_myquestion), mResources.getDrawable(R.drawable.selector_btn_home));
				break;
				
			default:
				break;
			}
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		
		// At level 2 the counter is first set to 1, so the entry tagged "1" and everything above
		// it are popped inclusively. Level then drops to 0, and newFragment is looked up by tag
		// "0".
		if(level == 2){
			level = 1;
			fm.popBackStackImmediate(level+"", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level+"");
			
		}else if(level == 1){
			level--;
		}
		// Default back handling runs after the counter update in every branch.
		super.onBackPressed();
	}

	/**
	 * Opens MainActivity and finishes this screen, so back does not return here.
	 */
	@Override
	public void callRight() {
		//返回主页
		Intent mIntent  = new Intent(this, MainActivity.class);
		startActivity(mIntent);
		finish();
	}
}
