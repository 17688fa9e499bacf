/*
 * Shows a grid of share channels, each an icon with a localized name. A tap opens the system
 * chooser with an ACTION_SEND plain-text intent that carries the app name as subject and a fixed
 * share text. The tapped position only picks the channel name used in the chooser title; the
 * intent content is the same for every channel. Names are resolved in onActivityCreated, once
 * resources and the grid exist.
 */
package com.lk.leyes.frag.slid.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.adapter.SlidShareAdapter;
import com.lk.leyes.frag.BaseFragment;

/**
 * 分享：显示分享渠道，点击后将应用的分享文字交给系统分享（ACTION_SEND）
 */
public class SlidShareFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * 渠道图标，与names一一对应
	 */
	private static final int[] icons = { android.R.drawable.sym_action_chat,
			android.R.drawable.ic_menu_share, android.R.drawable.sym_action_chat,
			android.R.drawable.ic_menu_send, android.R.drawable.sym_action_email,
			android.R.drawable.ic_menu_more };

	/**
	 * String resource ids for the channel labels, in the same order as icons. Both arrays have six
	 * entries, and the tapped position indexes this one.
	 */
	private static final int[] names = { R.string.share_channel_wechat,
			R.string.share_channel_moments, R.string.share_channel_qq,
			R.string.share_channel_weibo, R.string.share_channel_sms,
			R.string.share_channel_more };

	private GridView gridView;

	public static SlidShareFragment newInstance(Bundle args) {
		SlidShareFragment mFragment = new SlidShareFragment();
		// Null args leave the fragment without arguments.
		if (args != null) {
			mFragment.setArguments(args);
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_slid_share, container, false);
		gridView = (GridView) rootView.findViewById(R.id.gv_share);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resolved to strings here because the adapter takes display texts, not resource ids.
		String[] channelNames = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			channelNames[i] = getResources().getString(names[i]);
		}
		gridView.setAdapter(new SlidShareAdapter(getActivity(), icons, channelNames));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping position 3 builds the same intent as any other cell, but the chooser
		// title is share_chooser_title formatted with the share_channel_weibo text.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
		String title = String.format(getResources().getString(R.string.share_chooser_title),
				getResources().getString(names[position]));
		// startActivity throws ActivityNotFoundException when nothing can handle the intent; a
		// share_no_app toast is shown instead of crashing.
		try {
			startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(getActivity(), getResources().getString(R.string.share_no_app));
		}
	}
}
