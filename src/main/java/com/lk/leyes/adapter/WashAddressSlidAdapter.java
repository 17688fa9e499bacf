/*
 * Shows a list of delivery addresses and, in edit mode, a delete and an edit button on each row;
 * taps on the row or on either button go to one OnClickAdapterListener along with the bound
 * WashAddressEntity. The caller passes in its own list and must call notifyDataSetChanged after
 * changing it, since getCount and getView read that list directly. setStatus switches modes and
 * redraws the visible rows. getView builds each row once and attaches the click handlers then; on
 * every later bind it only refreshes the texts, the tags and the button visibility.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.module.Entity.WashAddressEntity;
import com.lk.leyes.R;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * 收货地址管理列表。status 0为普通状态，1为编辑状态（每行显示删除和编辑）。
 * 列表对象由调用方持有并就地修改，这里不复制。
 */
public class WashAddressSlidAdapter extends BaseAdapter {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EDIT = 1;

	private LayoutInflater mInflater;
	private List<WashAddressEntity> mList;
	/**
	 * Any value other than STATUS_EDIT renders like STATUS_NORMAL, with both buttons gone.
	 */
	private int status = STATUS_NORMAL;
	/**
	 * May stay null; each click handler checks it, so taps are ignored until a listener is set.
	 */
	private OnClickAdapterListener mAdapterListener;

	public WashAddressSlidAdapter(Context context, List<WashAddressEntity> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public void setOnClickAdapterListener(OnClickAdapterListener listener) {
		this.mAdapterListener = listener;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so getView is never asked for a row and its unguarded
		// mList.get is not reached.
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
			// With a null root, the layout_ attributes on the item's root element are not applied;
			// the suppressed lint warning is about exactly this.
			convertView = mInflater.inflate(R.layout.item_wash_address_slid, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			// 点击时从tag取条目，行复用后也作用于最后绑定的条目。
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapterListener != null)
						mAdapterListener.selectListener(((ViewHolder) v.getTag()).entity);
				}
			});
			// The buttons carry the entity itself as their tag, which is reset on every bind, so a
			// recycled row reports the entry it currently shows.
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapterListener != null)
						mAdapterListener.deleteListener((WashAddressEntity) v.getTag());
				}
			});
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapterListener != null)
						mAdapterListener.editListener((WashAddressEntity) v.getTag());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WashAddressEntity entity = mList.get(position);
		// Kept on the holder because the row's own tag is the holder, and that is what the row
		// click handler reads.
		holder.entity = entity;
		holder.tv_delete.setTag(entity);
		holder.tv_edit.setTag(entity);
		holder.tv_name.setText(entity.getUsername());
		holder.tv_phone.setText(entity.getPhoneNumber());
		// A missing or empty address shows a fixed "incomplete" text instead of a blank line.
		if (StringUtils.isEmpty(entity.getDeliveryAddress())) {
			holder.tv_address.setText(R.string.adapters_addr_incomplete);
		} else {
			holder.tv_address.setText(entity.getDeliveryAddress());
		}
		// Set on every bind, not only at inflate, so recycled rows follow the current mode.
		// Example: after setStatus(STATUS_EDIT), each redraw makes both buttons VISIBLE; after
		// setStatus(STATUS_NORMAL) they become GONE and take no space.
		int editVisibility = status == STATUS_EDIT ? View.VISIBLE : View.GONE;
		holder.tv_delete.setVisibility(editVisibility);
		holder.tv_edit.setVisibility(editVisibility);
		return convertView;
	}

	/**
	 * Callbacks receive the entity bound to the row at tap time. The adapter removes nothing
	 * itself, so a delete handler must change the list and notify.
	 */
	public interface OnClickAdapterListener {
		public void selectListener(WashAddressEntity entity);

		public void deleteListener(WashAddressEntity entity);

		public void editListener(WashAddressEntity entity);
	}

	private class ViewHolder {
		private TextView tv_name, tv_phone, tv_address, tv_delete, tv_edit;
		private WashAddressEntity entity;
	}
}
