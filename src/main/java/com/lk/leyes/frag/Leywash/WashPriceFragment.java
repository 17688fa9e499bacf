/*
 * Shows the laundry price list as a pager with one page per clothes category, above which sits a
 * row of image tabs with a sliding underline. onActivityCreated requests the prices, and the reply
 * builds one WashPriceItemFragment per entry. initView then adds one tab per page and attaches the
 * pager. Tabs, pages and dataList share indexes, so show can pick each tab's image by position.
 * The page listener keeps the underline under the page in view, sharing beginPosition,
 * endPosition, currentFragmentIndex and isEnd between its three callbacks.
 */
package com.lk.leyes.frag.Leywash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.WashPriceEntity;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.core.module.image.ImageLoader;
import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;
import com.lk.leyes.frag.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WashPriceFragment extends BaseFragment {
	private HorizontalScrollView hs_title;
	private LinearLayout ll_content;
	private ImageView iv_line;

	private ViewPager viewPager;
	private int beginPosition;
	private int endPosition;
	private int currentFragmentIndex;
	private boolean isEnd;
	private int screenWidth;
	private int item_width;
	private int item_height;
	private static final int itemCount = 6;

	private List<Fragment> fragList = new ArrayList<Fragment>();
	private List<ImageView> imgList = new ArrayList<ImageView>();
	private List<WashPriceEntity> dataList;
	public static WashPriceFragment newInstance(Bundle args) {
		WashPriceFragment mFragment = new WashPriceFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ScreenUtils.getScreenWidth(getActivity());
		// Tab width is a sixth of the screen; the division is integer, so for a 1080 px screen
		// 1080 / 6 = 180, plus 0.5f gives 180.5, which the cast turns back into 180.
		item_width = (int) (screenWidth / itemCount + 0.5f);
		// Tab height is a tenth of the screen width, for example 1080 / 10 = 108.
		item_height = screenWidth / (itemCount + 4);
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_leywash_price, container,
				false);
		hs_title = (HorizontalScrollView) rootView.findViewById(R.id.hs_title);
		ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
		iv_line = (ImageView) rootView.findViewById(R.id.iv_line);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		http_queryClothesPrice();
	}
	// Must run after fragList is filled, because both the tab count and the pager pages come from
	// it.
	private void initView() {
		initNav();
		initViewPager();
	}
	private void initNav() {
		// The underline is one tab wide, so it covers exactly the selected tab.
		iv_line.getLayoutParams().width = item_width;
		for (int i = 0; i < fragList.size(); i++) {
			ImageView view = new ImageView(getActivity());
			imgList.add(view);
			RelativeLayout layout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.width = item_width;
			params.height = item_height;
			layout.addView(view, params);
			ll_content.addView(layout);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the tab's index, so a tap opens the page at the same position.
					viewPager.setCurrentItem((Integer) v.getTag());
				}
			});
			layout.setTag(i);
		}
	}
	private void initViewPager() {
		 MyFragmentPagerAdapter fragmentPagerAdapter = new
		 MyFragmentPagerAdapter(
		 getChildFragmentManager(), fragList);
		 viewPager.setAdapter(fragmentPagerAdapter);
		 viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		 viewPager.setCurrentItem(0);
		 // Puts the selected image on the first tab and the plain image on the rest.
		 show(0);
	}
	// The selected tab gets its entry's checked image and every other tab its plain image, each
	// path appended to the service's base address.
	private void show(int crtPosition) {
		for (int i = 0; i < imgList.size(); i++) {
			if (i == crtPosition) {
				ImageLoader.getInstance().loadImageView(
						"http://www.service.example:80/lottery-api/"
								+ dataList.get(i).getUrlChecked(), imgList.get(i));
			} else {
				ImageLoader.getInstance().loadImageView(
						"http://www.service.example:80/lottery-api/"
								+ dataList.get(i).getUrl(), imgList.get(i));
			}
		}
	}
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Moves the underline from where scrolling left it to the new tab, with zero duration
			// and fill-after, so it jumps there and stays.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				iv_line.startAnimation(animation);
				// Scrolls the tab row so the tab before the selected one sits at the left edge;
				// for index 3 and 180 px tabs that is 360 px.
				hs_title.smoothScrollTo((currentFragmentIndex - 1) * item_width,
						0);
			}
			show(position);

		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The finger is tracked only while dragging; once settling has begun, isEnd is true
			// and the underline is left to the settle step.
			if (!isEnd) {
				// Dragging toward the next page: with index 1, 180 px tabs and an offset of 0.25,
				// endPosition is 180 + 45 = 225.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// Dragging back toward the previous page: with index 1, position 0 and an offset
				// of 0.75, endPosition is 180 - 45 = 135.
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0f, 0f);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				iv_line.startAnimation(mAnimation);
				hs_title.invalidate();
				// Each step starts from where the last one ended, so the underline follows the
				// drag in small jumps.
				beginPosition = endPosition;
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				// If the page did not change, the underline is pulled back from the drag point to
				// its own tab.
				if (viewPager.getCurrentItem() == currentFragmentIndex) {
					iv_line.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					iv_line.startAnimation(animation);
					hs_title.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
	public void http_queryClothesPrice() {
		showLock();
		// The request is sent with no parameters, and the reply's "resultList" is parsed into
		// price entities.
		CsiiHttp.requstPost("queryClothesPrice", null,
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						dataList = JSON.parseArray(response.getString("resultList"), WashPriceEntity.class);
						// A null or empty list builds nothing, and the lock is only hidden.
						if (dataList != null && !dataList.isEmpty()) {
							// a rebuilt view asks again: the pages and tabs of the earlier answer go
							fragList.clear();
							imgList.clear();
							for (int i = 0; i < dataList.size(); i++) {
								fragList.add(new WashPriceItemFragment(dataList.get(i)));
							}
							initView();
						}
						hideLock();
					}

					@Override
					public void onError(JSONObject errorMsg) {
						hideLock();
						CsiiHttp.doException(errorMsg, getActivity());
					}
				});
	}
}
