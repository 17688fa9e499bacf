/*
 * Shows a list of image URLs in a swipeable pager, starting at a given index, with a title
 * formatted from the 1-based position and the list size. onCreate reads the index and list from
 * the arguments. onActivityCreated builds a PhotoPreviewAdapter that makes one ImageFragment per
 * URL, jumps to the index, and updates crtItem and the title on every page change. The back button
 * sends the arguments, tagged with PhotoPreviewActivity.BACK, through ActivityCall.callback.
 */
package com.lk.leyes.frag.photopreview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.core.module.image.HackyViewPager;
import com.lk.leyes.R;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.frag.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewFragment extends BaseFragment implements View.OnClickListener{
	private Button btn_back;
	private HackyViewPager viewPager;
	private TextView tv_current;
	private PhotoPreviewAdapter pagerAdapter;
	private ArrayList<String> urlList;
	private int crtItem;
	private String formatTitle;

	public static PhotoPreviewFragment newInstance(Bundle args) {
		PhotoPreviewFragment mFragment = new PhotoPreviewFragment();
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//currentIndex:当前图片的位置序号
		//urlList:要展示的图片列表
		Bundle mBundle = getArguments();
		// A missing key gives 0, so the pager then opens on the first image.
		crtItem = mBundle.getInt("currentIndex");
		urlList = mBundle.getStringArrayList("urlList");
		formatTitle = getResources().getString(R.string.preiew_current_photo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_photo_preiew, container, false);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_current = (TextView) rootView.findViewById(R.id.tv_current);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// urlList must be non-null here, since size() is called on it to build the title.
		changeTitle();
		pagerAdapter = new PhotoPreviewAdapter(getChildFragmentManager(), urlList);
		viewPager.setAdapter(pagerAdapter);
		// The page listener is attached only after this jump, so it does not see the initial page;
		// that is why changeTitle is called above.
		viewPager.setCurrentItem(crtItem);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				crtItem = position;
				changeTitle();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void changeTitle() {
		// crtItem is 0-based: with crtItem 2 and five URLs the format receives 3 and 5.
		tv_current.setText(String.format(formatTitle, (crtItem + 1), urlList.size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The same arguments Bundle is modified and sent, so it still carries currentIndex and
			// urlList alongside To_Frag.
			Bundle back = getArguments();
			back.putInt("To_Frag", PhotoPreviewActivity.BACK);
			ActivityCall.callback(back);
			break;
		default:
			break;
		}
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only nearby page fragments and saves state for the rest, so
	 * getItem builds a new page whenever one is needed.
	 */
	class PhotoPreviewAdapter extends FragmentStatePagerAdapter{
		private List<String> mDatas;

		public PhotoPreviewAdapter(FragmentManager fm, ArrayList<String> urllist) {
			super(fm);
			mDatas=urllist;
		}

		@Override
		public int getCount() {
			// A null list yields an empty pager rather than an exception.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Fragment getItem(int position) {
			return new ImageFragment(mDatas.get(position));
		}

	}
}
