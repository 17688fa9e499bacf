/*
 * Shows wash, print and butler order lists as three swipeable pages, kept in step with a row of
 * radio-button tabs and an underline image that slides under the selected tab. Tapping a tab moves
 * the ViewPager. The page listener then records the tab id in crtId, checks the button and
 * animates the underline, so swipes and taps end in the same state. callback does nothing here.
 */
package com.lk.leyes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.core.module.interfac.CallBack;
import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.Leyprint.PrintOrderListFragment;
import com.lk.leyes.frag.Leywash.WashOrderListFragment;
import com.lk.leyes.frag.butler.ButlerOrderListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单>>>订单  选项卡
 */
public class SlidOrdersActivity extends BaseActivity implements CallBack,
		RadioGroup.OnCheckedChangeListener{

	private ViewPager viewPager;
	private RadioGroup rg_tab;
	private ImageView iv_line;
	
	/**
	 * Page order must match ids: index 0 wash, 1 print, 2 butler.
	 */
	private ArrayList<Fragment> fragmentsList = new ArrayList <Fragment>();
	/**
	 * Id of the tab now shown; both listeners compare against it so they do not keep re-triggering
	 * each other.
	 */
	private int crtId;
	private int [] ids = new int[]{R.id.rb_washorder, R.id.rb_printorder, R.id.rb_butlerorder};
	private int lineWidth;
	/**
	 * Current x offset of the underline, starting at 0 under the first tab; it is the start point
	 * of the next slide.
	 */
	private float linePosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		setTopTitle(mResources.getString(R.string.slid_orders));
				
		initData();
		initView();
	}

	private void initData(){
		fragmentsList.add(WashOrderListFragment.newInstance(null, 0));
		fragmentsList.add(PrintOrderListFragment.newInstance(null, 0));
		fragmentsList.add(ButlerOrderListFragment.newInstance(null, 0));
	}

	private void initView(){
		
		// The first tab is checked before the listener is attached, so this initial check does not
		// move the pager.
		crtId = R.id.rb_washorder;
		((RadioButton)rootView.findViewById(crtId)).setChecked(true);
		rg_tab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(this);
		
		// Each tab's underline gets an equal share of the screen width; for example, 1080 px with
		// 3 pages gives 360 px.
		lineWidth = ScreenUtils.getScreenWidth(getApplicationContext()) / fragmentsList.size();
		iv_line = (ImageView) rootView.findViewById(R.id.iv_line);
		ViewGroup.LayoutParams lp = iv_line.getLayoutParams();
		lp.width = lineWidth;
		iv_line.setLayoutParams(lp);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentsList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	@SuppressLint("CommitTransaction")
	public Bundle callback(Bundle bundle) {
		
		return null;
	}

	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter{

		private List<Fragment> mFragmentList;
		
		public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			mFragmentList = list;
		}

		@Override
		public int getCount() {
			// A null list reports zero pages instead of failing.
			return mFragmentList == null ? 0 : mFragmentList.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFragmentList.get(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float positionOffset, int positionOffsetPixels) {
	
		}

		@Override
		public void onPageSelected(int position) {
			// When a tab tap caused this page change, crtId still holds the old id here, so the
			// update runs once.
			if(crtId != ids[position]){
				// crtId is set before setChecked, so the resulting onCheckedChanged sees checkedId
				// equal to crtId and does not call setCurrentItem again.
				crtId = ids[position];
				((RadioButton)rootView.findViewById(crtId)).setChecked(true);
				
				Animation mAnimation;
				// Example: with 360 px tabs, moving from page 0 to page 2 slides from 0 to 720 and
				// stores 720 as the start of the next move.
				int leftX = position * lineWidth;
				mAnimation = new TranslateAnimation(linePosition, leftX, 0, 0);
				linePosition = leftX;
				
				// Fill-after keeps the line at its end offset, since the view's layout position
				// itself never changes.
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(200L);
				iv_line.startAnimation(mAnimation);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Skips the change that onPageSelected itself triggered, as well as re-taps on the current
		// tab.
		if(checkedId != crtId){
			switch (checkedId) {
			case R.id.rb_washorder:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rb_printorder:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rb_butlerorder:
				viewPager.setCurrentItem(2);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(level == 1){
			level -= 1;
		}
		super.onBackPressed();
	}
}
