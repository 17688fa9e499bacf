/*
 * Single-choice address list that owns its data list and selectPosition. Each bind gives the row
 * at selectPosition the pressed tick and a green name, and every other row the plain tick and a
 * black name. setData replaces the list, clamps the selection and redraws. setSelectPosition only
 * stores the index.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.Entity.WashAddressEntity;
import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单时选择地址的列表（单选）。选中的位置由本适配器保存，调用方改选后自行notifyDataSetChanged。
 */
public class WashAddressAdapter extends BaseAdapter {
	private Resources mResources;
	private LayoutInflater mInflater;
	/**
	 * Starts empty rather than null, so getCount and getItem work before setData.
	 */
	private List<WashAddressEntity> mList = new ArrayList<WashAddressEntity>();
	/**
	 * An index into mList; 0 selects the first row.
	 */
	private int selectPosition = 0;

	public WashAddressAdapter(Context context) {
		this.mResources = context.getResources();
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 替换列表数据。选中位置超出新列表时回到第一项。
	 */
	public void setData(List<WashAddressEntity> list) {
		mList = list != null ? list : new ArrayList<WashAddressEntity>();
		// Example: selection 3 with a new list of 2 resets to 0. With an empty list, any selection
		// resets to 0, which matches no row.
		if (selectPosition >= mList.size()) {
			selectPosition = 0;
		}
		notifyDataSetChanged();
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
			convertView = mInflater.inflate(R.layout.item_wash_address, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WashAddressEntity entity = mList.get(position);
		holder.tv_name.setText(entity.getUsername());
		holder.tv_phone.setText(entity.getPhoneNumber());
		// 没有详细地址的条目照常列出，提示工作人员正在完善（下单时调用方会拒绝）。
		if (StringUtils.isEmpty(entity.getDeliveryAddress())) {
			// Set from a resource id, so recycled rows never keep the previous address.
			holder.tv_address.setText(R.string.adapters_addr_incomplete);
		} else {
			holder.tv_address.setText(entity.getDeliveryAddress());
		}
		// Both branches set the icon and the color, so recycled rows never carry another row's
		// selection look.
		if (position == selectPosition) {
			holder.iv_select.setImageResource(R.drawable.ic_tick_press);
			holder.tv_name.setTextColor(mResources.getColor(R.color.app_green));
		} else {
			holder.iv_select.setImageResource(R.drawable.ic_tick);
			holder.tv_name.setTextColor(mResources.getColor(R.color.black));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name, tv_phone, tv_address;
		private ImageView iv_select;
	}
}
