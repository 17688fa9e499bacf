/*
 * Spinner adapter over a list of sizes. The closed view and each dropdown row share one binder
 * that shows the size followed by the inch character. Position equals list index, so a selected
 * position maps straight back to mSizeList.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lk.leyes.R;

import java.util.List;

/**
 * 照片尺寸下拉框。位置与尺寸列表的下标一致，每项显示"N寸"。
 */
public class PrintPriceSpAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Integer> mSizeList;

	public PrintPriceSpAdapter(Context context, List<Integer> sizeList) {
		this.mInflater = LayoutInflater.from(context);
		this.mSizeList = sizeList;
	}

	@Override
	public int getCount() {
		return mSizeList != null ? mSizeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSizeList != null ? mSizeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	@SuppressLint("InflateParams")
	private View bindView(int position, View convertView) {
		TextView tv_size;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_print_price_sp, null);
		}
		// The text view is looked up on every bind because no holder is kept; recycled views take
		// the same path.
		tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		// Example: a size of 6 shows "6寸".
		tv_size.setText(mSizeList.get(position) + "寸");
		return convertView;
	}
}
