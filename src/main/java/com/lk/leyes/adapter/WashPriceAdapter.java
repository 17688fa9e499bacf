/*
 * Shows priced clothing items as cells of name and price text. setData converts whatever objects
 * it receives into fastjson JSONObjects, keeps them in a fresh list and redraws. getView reads the
 * clothesName, price and unit keys by name and builds the price label from them.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗衣价位表中一个分类的衣物格子。每项的键：clothesName（衣物名）、price（价格，元）、unit（计价单位）。
 */
public class WashPriceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSONObject> mList = new ArrayList<JSONObject>();

	public WashPriceAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 接收WashPriceEntity.getData()的衣物列表（JSONObject或同名字段的对象）并刷新。
	 */
	public void setData(List<?> data) {
		// A new list replaces the old one instead of being cleared; a null argument leaves the
		// adapter empty.
		mList = new ArrayList<JSONObject>();
		if (data != null) {
			for (Object item : data) {
				// JSON.toJSON turns a bean into a JSONObject through its properties, and turns a
				// map into a JSONObject too. Anything that does not end up as a JSONObject, such
				// as a string or a nested list, is skipped.
				Object json = JSON.toJSON(item);
				if (json instanceof JSONObject) {
					mList.add((JSONObject) json);
				}
			}
		}
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_wash_price, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = mList.get(position);
		String name = item.getString("clothesName");
		// getString also gives the text form of a number, so a numeric price of 12 reads as "12".
		String price = item.getString("price");
		String unit = item.getString("unit");
		holder.tv_name.setText(name != null ? name : "");
		// Example: price "12" and unit "piece" give "￥12/piece", and without a unit the label is
		// "￥12". Without a price the label is blank even when a unit is present.
		if (StringUtils.isEmpty(price)) {
			holder.tv_price.setText("");
		} else if (StringUtils.isEmpty(unit)) {
			holder.tv_price.setText("￥" + price);
		} else {
			holder.tv_price.setText("￥" + price + "/" + unit);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name, tv_price;
	}
}
