package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.Entity.MenuEntity;
import com.lk.leyes.R;

import java.util.List;

/**
 * 设置页子菜单列表适配器。
 */
public class SlidSettingMenuAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MenuEntity> mList;

	public SlidSettingMenuAdapter(Context context, List<MenuEntity> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_slid_setting_menu, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuEntity entity = mList.get(position);
		holder.tv_name.setText(SlidMenuAdapter.getMenuName(mContext, entity));
		SlidMenuAdapter.setMenuIcon(mContext, holder.iv_icon, entity);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
	}
}
