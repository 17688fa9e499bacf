/*
 * Shows one image per entry of a JSON array of relative image paths. Each string is appended to a
 * fixed server address and handed to the ImageLoader singleton, which loads it into the row's
 * single ImageView.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.core.module.image.ImageLoader;
import com.lk.leyes.R;

public class SlidUseFlowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray mArray;
	private ImageLoader mLoader;

	public SlidUseFlowAdapter(Context context, JSONArray array) {
		this.mInflater = LayoutInflater.from(context);
		this.mArray = array;
		mLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mArray != null ? mArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mArray != null ? mArray.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = mArray.getString(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_slid_useflow, null);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entry is treated as a path relative to a fixed server address. A recycled row keeps
		// its image view, and the loader is given the new address on every bind.
		mLoader.loadImageView("http://www.photo.example:80/lottery-api/" + url,
				holder.iv_img);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_img;
	}

}
