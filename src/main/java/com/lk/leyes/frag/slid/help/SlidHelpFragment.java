/*
 * Shows a two-page help screen, wash orders and print orders, that the user switches by swiping a
 * ViewPager or by tapping a RadioGroup tab, with an underline image that slides under the chosen
 * tab. Nothing is bound until the queryQuestion request succeeds. Its success handler builds both
 * page fragments from the response and only then calls initView to attach the tabs and pager. The
 * tab listener and the page listener share crtId, so each can follow the other without firing it
 * again.
 */
package com.lk.leyes.frag.slid.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SlidHelpFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	private int								crtId;
	/**
	 * Maps pager position to tab id: index 0 is the wash tab and index 1 the print tab, so
	 * fragmentsList must keep the same order.
	 */
	private int[]							ids	= { R.id.rb_washorder, R.id.rb_printorder };
	private ViewPager						viewPager;
	/**
	 * X offset in pixels where the underline was last drawn. Each slide starts here, because a
	 * TranslateAnimation moves only the drawing and not the view's layout position.
	 */
	private float							linePosition;
	private RadioGroup						rg_tab;
	private ImageView						iv_line;
	/**
	 * One tab's width, half the screen. It is both the underline width and the step between tab
	 * offsets.
	 */
	private int								lineWidth;
	/**
	 * Built once per fragment instance, on the first successful response; later responses and
	 * rebuilt views reuse the same pages.
	 */
	private ArrayList<Fragment>				fragmentsList;

	public static SlidHelpFragment newInstance(Bundle args) {
		SlidHelpFragment mFragment = new SlidHelpFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_help, container, false);
		// A rebuilt view has new tabs and a new pager, so initView binds them again.
		rg_tab = null;
		viewPager = null;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pager gets its adapter only after this request succeeds, so after an error no pages
		// are bound.
		queryQuestion();
	}

	// ******************************************************************************
	//
	// 初始化视图
	//
	// ******************************************************************************
	private void initView() {
		if (rg_tab == null) {
			// The wash tab is checked before the listener is attached, so this start-up selection
			// doesn't reach onCheckedChanged.
			crtId = R.id.rb_washorder;
			((RadioButton) rootView.findViewById(crtId)).setChecked(true);
			rg_tab = (RadioGroup) rootView.findViewById(R.id.rg_tab);
			rg_tab.setOnCheckedChangeListener(this);
			// Example: on a 1080-pixel-wide screen this is 540, so the underline spans one tab and
			// rests at 0 or 540.
			lineWidth = ScreenUtils.getScreenWidth(getActivity()) / 2; // 每一页的宽度是屏幕宽度的一半
			iv_line = (ImageView) rootView.findViewById(R.id.iv_line);
			ViewGroup.LayoutParams lp = iv_line.getLayoutParams();
			lp.width = lineWidth; // 设置游标的宽度为一页的宽度
			iv_line.setLayoutParams(lp);
		}
		if (viewPager == null) {
			viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
			// 设置适配器
			viewPager.setAdapter(new MyFragmentStatePagerAdapter(getChildFragmentManager(), fragmentsList));
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A change made by onPageSelected already matches crtId, so the pager isn't moved twice. A
		// user tap differs from crtId and drives the pager, whose callback then moves the
		// underline.
		if (checkedId != crtId) {
			switch (checkedId) {
				case R.id.rb_washorder:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_printorder:
					viewPager.setCurrentItem(1);
					break;
			}
		}
	}

	class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment>	mFragmentList;

		public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.mFragmentList = list;
		}

		@Override
		public int getCount() {
			// Zero pages while the list is absent.
			return mFragmentList == null ? 0 : mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example: going from page 0 to page 1 on a 1080-pixel screen sets crtId to the print
			// tab, checks it, and slides the underline from 0 to 540 over 200 ms.
			if (crtId != ids[position]) {
				crtId = ids[position];
				((RadioButton) rootView.findViewById(crtId)).setChecked(true);
				int toX = position * lineWidth;
				// 而平移动画也需要两个点，一个起始点，一个结束点，FromXDelta是起始点的x位置，toXDelta是结束点的x位置
				Animation animation = new TranslateAnimation(linePosition, toX, 0, 0);
				// Stored at once, so a second quick switch starts its slide from this target.
				linePosition = toX; // 更新游标的位置
				animation.setFillAfter(true); // 停到动画的结束位置
				animation.setDuration(200); // 动画执行的时间
				iv_line.startAnimation(animation); // 把游标的动画添加到游标布局上
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// ************************************************************
	//
	// 网络请求
	//
	// ************************************************************
	private void queryQuestion() {
		showLock();
		// Posts queryQuestion with no parameters. The lock shown just before is hidden on both
		// success and error.
		CsiiHttp.requstLoginPost("queryQuestion", null, new ResultInterface<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLock();
				// results must hold clothesInfo and printInfo. Each string goes into its page's
				// arguments under FragParams, and both pages get isMore true, so both show their
				// more-orders row.
				JSONObject results = response.getJSONObject("results");

				if (fragmentsList == null) {
					fragmentsList = new ArrayList<Fragment>();
					Bundle wash = new Bundle();
					wash.putString("FragParams", results.getString("clothesInfo"));
					fragmentsList.add(SlidWashHelpFragment.newInstance(wash, true));
					Bundle print = new Bundle();
					print.putString("FragParams", results.getString("printInfo"));
					fragmentsList.add(SlidPrintHelpFragment.newInstance(print, true));
				}
				initView();
			}

			@Override
			public void onError(JSONObject errorMsg) {
				hideLock();
				CsiiHttp.doException(errorMsg, getActivity());
			}
		});

	}

}
