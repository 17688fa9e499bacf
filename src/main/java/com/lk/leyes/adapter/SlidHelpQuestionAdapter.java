/*
 * Lists help questions from a fastjson JSONArray and shows each entry's title in a recycled row.
 * getItem hands back the entry's whole JSONObject, so callers can read its other fields by
 * position.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lk.leyes.R;

/**
 * 常见问题列表：每项是一个问题（title、descrption、questionId），显示title。位置即数组下标。
 */
public class SlidHelpQuestionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray mArray;

	public SlidHelpQuestionAdapter(Context context, JSONArray array) {
		this.mInflater = LayoutInflater.from(context);
		this.mArray = array;
	}

	@Override
	public int getCount() {
		return mArray != null ? mArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null array gives null here and a count of zero.
		return mArray != null ? mArray.getJSONObject(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The array index doubles as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_help_question, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = mArray.getJSONObject(position);
		// A null entry or a missing title both show an empty string, so a recycled row never keeps
		// the previous title.
		String title = object != null ? object.getString("title") : null;
		holder.tv_title.setText(title != null ? title : "");
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_title;
	}
}
