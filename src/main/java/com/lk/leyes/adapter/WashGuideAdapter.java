/*
 * Lists menu entries, each a text from menus with the icon at the same index in icons. Only menus
 * sets the row count, and rows are recycled through a ViewHolder.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.leyes.R;

/**
 * 洗衣首页的菜单列表：menus与icons按位置一一对应。
 */
public class WashGuideAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mMenus;
	private int[] mIcons;

	public WashGuideAdapter(Context context, String[] menus, int[] icons) {
		this.mInflater = LayoutInflater.from(context);
		this.mMenus = menus;
		this.mIcons = icons;
	}

	@Override
	public int getCount() {
		// A null menus array gives an empty list; icons does not affect the count.
		return mMenus != null ? mMenus.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMenus != null ? mMenus[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_wash_guide, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mMenus[position]);
		// A shorter or null icons array leaves the remaining rows without an image. Clearing the
		// image matters because a recycled row still holds its previous icon. Example: with 5
		// menus and 4 icons, row 4 gets no image.
		if (mIcons != null && position < mIcons.length) {
			holder.iv_img.setImageResource(mIcons[position]);
		} else {
			holder.iv_img.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_img;
		private TextView tv_name;
	}
}
