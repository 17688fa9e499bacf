/*
 * Hosts a title-less ViewPager whose adapter builds one GuideFragment per page, passing the page
 * index so each fragment can pick its own content.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.lk.leyes.R;
import com.lk.leyes.frag.guide.GuideFragment;

/**
 * 首次启动引导页：三张图片，最后一页的进入按钮由GuideFragment打开主页并关闭本页
 */
public class GuideActivity extends FragmentActivity {

	private static final int PAGE_COUNT = 3;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
	}

	class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new GuideFragment(position);
		}

		@Override
		public int getCount() {
			// Fixed at three, so getItem only ever sees positions 0 to 2.
			return PAGE_COUNT;
		}
	}
}
