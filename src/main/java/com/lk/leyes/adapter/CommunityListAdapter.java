/*
 * Binds a list of CommunityEntity items to rows showing title, content and time. Inflated rows are
 * reused through a ViewHolder kept in each view's tag. The list reference is stored as given, so
 * the caller's changes appear after notifyDataSetChanged.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.module.Entity.CommunityEntity;
import com.lk.leyes.R;

import java.util.List;

/**
 * 社区列表：标题、内容、时间。列表对象由调用方就地修改。
 */
public class CommunityListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CommunityEntity> mList;

	public CommunityListAdapter(Context context, List<CommunityEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list reads as empty; getItem likewise returns null.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows inflate and look up their views; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_community, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityEntity entity = mList.get(position);
		holder.tv_title.setText(entity.getTitle());
		holder.tv_content.setText(entity.getContent());
		holder.tv_time.setText(entity.getTime());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_title, tv_content, tv_time;
	}
}
