/*
 * Runs the wash service flow: a guide fragment at level 1, from which the order list, price list
 * or saved-address list open at level 2, and an add-address form opens at level 3 unless the
 * caller passes another Frag_Level. Every screen change goes through callback with a To_Frag code,
 * and the top bar's right button acts by the current fragment's type: from the address list it
 * opens the add-address form, and from the other level-2 screens and the form it closes the
 * activity. Back pops the current level's back-stack entry and restores the title saved for the
 * level below.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.core.module.interfac.CallBack;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leywash.WashGuideFragment;
import com.lk.leyes.frag.Leywash.WashInsertAddrFragment;
import com.lk.leyes.frag.Leywash.WashOffenAddrFragment;
import com.lk.leyes.frag.Leywash.WashOrderListFragment;
import com.lk.leyes.frag.Leywash.WashPriceFragment;

public class LeyWashActivity extends BaseActivity implements CallBack
{
	public static final int BACK = 153;
	/**
	 * Lets a fragment trigger the right-button action through callback.
	 */
	public static final int CALL_RIGHT = 152;
	public static final int GLADWASH_GUIDE = 1;
	public static final int GLADWASH_ORDERLIST = 2;
	public static final int GLADWASH_PRICE = 3;
	public static final int GLADWASH_ADDRESS = 4;
	public static final int GLADWASH_ADDADDRESS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		Bundle mBundle = new Bundle();
		mBundle.putInt("To_Frag", GLADWASH_GUIDE);
		callback(mBundle);
	}

	@Override
	public Bundle callback(Bundle args) {
		if (args != null && args.containsKey("To_Frag")) {
			to_frag = args.getInt("To_Frag");
			switch (to_frag) {
			case GLADWASH_GUIDE:
				if (newFragment == null) {
					switchFragment(WashGuideFragment.newInstance(args), 1);
				} else if (!(newFragment instanceof WashGuideFragment)) {
					switchFragment(WashGuideFragment.newInstance(args), 1);
				}
				setTopTitle(mResources.getString(R.string.glad_wash_title));
				break;
			case CALL_RIGHT:
				callRight();
				break;
			case GLADWASH_ORDERLIST:
				switchFragment(WashOrderListFragment.newInstance(args, 0),2);
				setTopTitle(mResources.getString(R.string.glad_wash_order_title), 
						mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case GLADWASH_PRICE:
				switchFragment(WashPriceFragment.newInstance(args), 2);
				setTopTitle(mResources.getString(R.string.glad_wash_price_title), 
						mResources.getDrawable(R.drawable.selector_btn_home));
				break;
			case GLADWASH_ADDRESS:
				switchFragment(WashOffenAddrFragment.newInstance(args), 2);
				// The address list shows a text button instead of the home drawable; callRight
				// turns a press into the add-address request.
				setTopTitle(mResources.getString(R.string.glad_wash_addr_title), 
						mResources.getString(R.string.btn_add));
				break;
			case GLADWASH_ADDADDRESS:
				// Frag_Level defaults to 3, one above the address list; if a caller sets 2, back
				// handling treats the form like a level-2 screen.
				switchFragment(WashInsertAddrFragment.newInstance(args),args.getInt("Frag_Level", 3));
				setTopTitle(mResources.getString(R.string.glad_addr_title), 
						mResources.getDrawable(R.drawable.selector_btn_home));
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
		// Pops entry "3" inclusively, e.g. from the add-address form back to the address list
		// tagged "2", whose fragment becomes newFragment again so callRight acts for the right
		// screen.
		if (level == 3) {
			fm.popBackStackImmediate(level+"", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level+"");
		} else if (level == GLADWASH_ORDERLIST) {
			fm.popBackStackImmediate(level+"", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			level--;
			newFragment = fm.findFragmentByTag(level+"");
		} else if (level == GLADWASH_GUIDE) {
			// At level 1 there is nothing to pop; level 0 makes goBack finish.
			level--;
		}
		super.onBackPressed();
	}
	
	@Override
	public void callRight() {
		// The guide sets no right button, so it matches none of these branches.
		if (newFragment instanceof WashOffenAddrFragment) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("To_Frag", GLADWASH_ADDADDRESS);
			callback(mBundle);
		} else if (newFragment instanceof WashOrderListFragment) {
			finish();
		} else if (newFragment instanceof WashPriceFragment) {
			finish();
		} else if (newFragment instanceof WashInsertAddrFragment) {
			finish();
		}
	}

}
