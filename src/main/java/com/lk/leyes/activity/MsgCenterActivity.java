/*
 * Four-tab message center in which a ViewPager and a row of MsgNavView tabs stay in step through
 * crtPosition. Tab clicks move the pager, and page changes recolor the tabs. Index i in navIds,
 * navViews, MSG_TYPES and the pager adapter all name the same tab. Each resume asks the server for
 * unread counts and writes them into the matching tabs.
 */
package com.lk.leyes.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CsiiHttp;
import com.core.module.http.ResultInterface;
import com.lk.leyes.R;
import com.lk.leyes.frag.msg.MsgCommunityFragment;
import com.lk.leyes.frag.msg.MsgDiscountFragment;
import com.lk.leyes.frag.msg.MsgFirstLoadFragment;
import com.lk.leyes.frag.msg.MsgMineFragment;
import com.lk.leyes.view.MsgNavView;

/**
 * 消息中心：全部/社区/我的/优惠 四个选项卡，选项卡上显示未读消息数
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 选项卡顺序对应的消息分类（与各消息列表请求的messageType一致）
	 */
	private static final int[] MSG_TYPES = { -1, 0, 1, 2 };

	/**
	 * Must keep the same order and length as MSG_TYPES, since both are indexed by tab position.
	 */
	private int[] navIds = new int[] { R.id.nav_msg_all, R.id.nav_msg_community,
			R.id.nav_msg_mine, R.id.nav_msg_discount };

	private MsgNavView[] navViews = new MsgNavView[MSG_TYPES.length];

	private ViewPager viewPager;

	private int crtPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		setTopTitle(mResources.getString(R.string.msg_center_title));

		for (int i = 0; i < navIds.length; i++) {
			navViews[i] = (MsgNavView) findViewById(navIds[i]);
			navViews[i].setOnClickListener(this);
		}

		viewPager = (ViewPager) findViewById(R.id.msg_pager);
		viewPager.setAdapter(new MsgPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				crtPosition = position;
				changeNav();
			}
		});
		// Colors the first tab at start, because onPageSelected does not fire for the initial
		// page.
		changeNav();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到消息中心（如看完消息详情）刷新未读数
		queryUnreadNumber();
	}

	private void changeNav() {
		for (int i = 0; i < navViews.length; i++) {
			navViews[i].changeTextColor(i == crtPosition);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < navIds.length; i++) {
			if (v.getId() == navIds[i]) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * 查询未读消息数：resultList中每项为 messageType + unreadNumber
	 */
	private void queryUnreadNumber() {
		CsiiHttp.requstLoginPost("queryUnreadMessageNumber", new JSONObject(),
				new ResultInterface<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						JSONArray resultList = response.getJSONArray("resultList");
						for (int i = 0; i < MSG_TYPES.length; i++) {
							// Every tab is reset to zero first, so a type missing from the
							// response shows no count rather than a stale one.
							navViews[i].setMsgNum(0);
						}
						if (resultList == null) {
							return;
						}
						for (int i = 0; i < resultList.size(); i++) {
							JSONObject item = resultList.getJSONObject(i);
							// getIntValue yields 0 for a missing field. Example: the item
							// {messageType:1, unreadNumber:3} matches MSG_TYPES index 2 and sets
							// the third tab to 3. A type not in MSG_TYPES is skipped.
							int type = item.getIntValue("messageType");
							for (int j = 0; j < MSG_TYPES.length; j++) {
								if (MSG_TYPES[j] == type) {
									navViews[j].setMsgNum(item.getIntValue("unreadNumber"));
								}
							}
						}
					}

					@Override
					public void onError(JSONObject errorMsg) {
						// 错误提示由各消息列表的同时请求给出，未读数保持不变
					}
				});
	}

	class MsgPagerAdapter extends FragmentPagerAdapter {

		public MsgPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 falls to the default branch, so the first tab gets MsgFirstLoadFragment.
			switch (position) {
			case 1:
				return new MsgCommunityFragment();
			case 2:
				return new MsgMineFragment();
			case 3:
				return new MsgDiscountFragment();
			default:
				return new MsgFirstLoadFragment();
			}
		}

		@Override
		public int getCount() {
			// The page count follows MSG_TYPES, so pages and tabs always have the same length.
			return MSG_TYPES.length;
		}
	}
}
