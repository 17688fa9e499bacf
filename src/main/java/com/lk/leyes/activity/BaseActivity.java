/*
 * Base screen for the app's activities: it hides the system title bar and action bar, hosts
 * fragments in the R.id.fragment container and manages a custom top bar whose title and right
 * button are recorded per navigation level. Subclasses call switchFragment to push a fragment
 * tagged and back-stacked by its level, then setTopTitle so the bar settings are stored under that
 * level. On back, subclasses lower level first and then reach goBack, which restores the bar saved
 * for the new level, dismisses the lock overlay and finishes once level is below 1. The lock
 * overlay is the view R.id.lock, shown while requests run.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.core.module.Entity.RightEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.interfac.LockScreen;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

public class BaseActivity extends FragmentActivity implements LockScreen
{
	private View top;
	private TextView top_title;
	private Button top_left, top_right;
	/**
	 * Top-bar settings keyed by navigation level; setTopTitle replaces the entry for the current
	 * level so recoverTitle can redisplay it after going back.
	 */
	private LinkedHashMap<Integer, RightEntity> titleMap;

	protected Resources mResources;
	/**
	 * Set by setContentView to the view with id root; setTopTitle looks the top bar up inside it,
	 * so setContentView must run first.
	 */
	protected View rootView;
	protected FragmentManager fm;
	protected Fragment newFragment;
	
	/**
	 * Current navigation depth: set by switchFragment and lowered by subclasses before back
	 * handling; below 1 means goBack finishes the activity.
	 */
	protected int level;
	/**
	 * Last To_Frag code handled by a subclass callback.
	 */
	protected int to_frag;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Action bars exist only from Honeycomb on, so getActionBar is not called on older
		// devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar=getActionBar();
			if (actionBar!=null) {
				actionBar.hide();
			}
		}
		
		fm=getSupportFragmentManager();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mResources = getResources();
		rootView = findViewById(R.id.root);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("UseSparseArrays")

	protected void setTopTitle(String title,String rightText,Drawable rightDrawable) {
		// Views are looked up and listeners attached once, on the first call; later calls only
		// update the bar.
		if (top == null) {
			titleMap=new LinkedHashMap<Integer, RightEntity>();
			top = rootView.findViewById(R.id.top);
			top_title = (TextView) top.findViewById(R.id.top_title);
			top_left = (Button) top.findViewById(R.id.top_left);
			top_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			top_right = (Button) top.findViewById(R.id.top_right);
			top_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callRight();
				}
			});
		}
		showTitleView(title, rightText, rightDrawable);
		// Removing first makes the re-put entry take the last place in the map's insertion order
		// instead of keeping its old position.
		if (titleMap.containsKey(level)) {
			titleMap.remove(level);
		}
		RightEntity mRightEntity=new RightEntity();
		mRightEntity.setTitleText(title);
		mRightEntity.setRightText(rightText);
		mRightEntity.setRightDrawable(rightDrawable);
		titleMap.put(level, mRightEntity);
	}

	protected void setTopTitle(String title) {
		setTopTitle(title, null, null);
	}
	
	protected void setTopTitle(String title,String rightText){
		setTopTitle(title, rightText, null);
	}
	
	protected void setTopTitle(String title,Drawable rightDrawable){
		setTopTitle(title, null, rightDrawable);
	}

	protected void hideTopTitle() {
		if (top != null) {
			top.setVisibility(View.GONE);
		}
	}
	
	private void showTitleView(String title,String rightText,Drawable rightDrawable){
		if (top != null) {
			top.setVisibility(View.VISIBLE);
		}
		// An empty or null title leaves the previous title text in place.
		if(!StringUtils.isEmpty(title)) top_title.setText(title);
		
		// The right button is reset before each update, so with neither text nor drawable it stays
		// hidden.
		top_right.setVisibility(View.GONE);
		top_right.setText(null);
		top_right.setCompoundDrawables(null, null, null, null);
		if (!StringUtils.isEmpty(rightText)) {
			top_right.setText(rightText);
			top_right.setVisibility(View.VISIBLE);
		}
		if (rightDrawable != null) {
			// setCompoundDrawables needs bounds already set; the drawable's minimum size is used.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			top_right.setCompoundDrawables(null, null, rightDrawable, null);
			top_right.setVisibility(View.VISIBLE);
		}
	}
	
	private void recoverTitle()
	{
		RightEntity mRightEntity=titleMap.get(level);
		if (mRightEntity!=null) {
			showTitleView(mRightEntity.getTitleText(),mRightEntity.getRightText(),mRightEntity.getRightDrawable());
		}
	}

	@Override
	public boolean isLocked() {
		// Needs a view with id lock in the content layout; locked means that overlay is visible.
		return (findViewById(R.id.lock).getVisibility() == View.VISIBLE);
	}

	@Override
	public boolean isLockedTimeOut() {
		return false;
	}

	@Override
	public void showLock() {
		findViewById(R.id.lock).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLock() {
		findViewById(R.id.lock).setVisibility(View.GONE);
	}

	protected void goBack() {
		// Example: a subclass pressed back at level 2 and lowered it to 1, so the bar saved for
		// level 1 is shown again.
		if (top != null && level > 0) {
			recoverTitle();
		}
		// Back while the overlay is showing hides it and cancels outstanding requests, ignoring
		// any exception from the cancel.
		if (isLocked()) {
			hideLock();
			try{
				CsiiHttp.cancelAll();
			}catch(Exception e) { }
		}
		// No fragment level left, e.g. a subclass lowered level 1 to 0, so the activity closes.
		if (level < 1) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Called by the top bar's right button; does nothing here and is overridden by subclasses.
	 */
	public void callRight() {

	}
	
	protected void switchFragment(BaseFragment newFrag, int newLevel) {
		FragmentTransaction ft = fm.beginTransaction();
		// Level 1 is the first fragment and appears with the zero-duration animation; deeper
		// levels slide in, with the reverse slide on pop.
		if (newLevel == 1) {
			ft.setCustomAnimations(R.anim.anim_duration_0, R.anim.anim_duration_0);
		} else {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
					R.anim.slide_right_out);
		}

		// The previous fragment is hidden rather than removed, so it keeps its state and reappears
		// when the back stack pops this entry.
		if (newFragment != null) {
			ft.hide(newFragment);
		}
		level = newLevel;
		newFragment = newFrag;
		// Tag and back-stack name are both the level as a string, which lets subclasses pop by
		// level and find the fragment below by tag.
		ft.add(R.id.fragment, newFragment, level + "");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(level + "");
		ft.commit();
	}
	
	@Override
	public void finish() {
		super.finish();
		// MainActivity keeps the default exit animation; the splash screen fades out and all
		// others slide right.
		if (!(this instanceof MainActivity)) {
			if (this instanceof SplashActivity) {
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
	}

}
