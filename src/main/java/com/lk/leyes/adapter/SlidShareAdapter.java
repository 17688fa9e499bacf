/*
 * Fills a list or grid with share targets, pairing each drawable resource id in the datas array
 * with the label at the same index in the names array. The count comes from the id array alone, so
 * the names array must be at least as long. getView reuses a row's holder and sets both the icon
 * and the label on every bind.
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

public class SlidShareAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] mDatas;
	private String[] mNames;

	public SlidShareAdapter(Context context, int[] datas, String[] names) {
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
		this.mNames = names;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is the drawable resource id itself, which getItem also returns in boxed form.
		final int resource = mDatas[position];
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_sliding_share, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_img.setImageResource(resource);
		holder.tv_name.setText(mNames[position]);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_img;
		private TextView tv_name;
	}
}
