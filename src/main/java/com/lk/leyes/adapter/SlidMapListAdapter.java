/*
 * Shows print terminals as rows of name and address from a MapEntity list. The list is stored by
 * reference, so the caller's changes appear after notifyDataSetChanged. Rows are recycled through
 * a ViewHolder kept in each view's tag.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.module.Entity.MapEntity;
import com.lk.leyes.R;

import java.util.List;

/**
 * 打印终端列表：终端名字和地址。点击后由调用方预览终端照片。列表对象由调用方就地修改。
 */
public class SlidMapListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MapEntity> mList;

	public SlidMapListAdapter(Context context, List<MapEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate and cache their two text views; recycled rows take them from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_slid_map, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position indexes the list directly, the same index that getItem and getItemId use.
		MapEntity entity = mList.get(position);
		holder.tv_name.setText(entity.getName());
		holder.tv_address.setText(entity.getAddress());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name, tv_address;
	}
}
