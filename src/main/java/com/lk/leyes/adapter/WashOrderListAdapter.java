/*
 * Lists wash orders with number, price, date, payment state, a progress icon, an optional delete
 * icon and an optional evaluate label. getView fills the text from formatted string resources.
 * Which controls appear depends on the order's status and pay-status strings and on the fragType
 * given at construction. Taps on delete or evaluate are passed to an OnClickAdapterListener set by
 * the owner, with the entity read back from the tapped view's tag. removeItem drops an order from
 * the shown list and refreshes it.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.Entity.WashOrderEntity;
import com.lk.leyes.R;

import java.util.List;

public class WashOrderListAdapter extends BaseAdapter {
	private Resources mResources;
	private LayoutInflater mInflater;
	private List<WashOrderEntity> mlist;
	/**
	 * Delete and first-time evaluation are only offered when this is 0. In other modes an existing
	 * appraisal can still be opened.
	 */
	private int mFragType;
	private OnClickAdapterListener mAdapterListener;

	public WashOrderListAdapter(Context context, List<WashOrderEntity> list,
			int fragType) {
		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);
		mlist = list;
		mFragType = fragType;
	}

	public void setOnClickAdapterListener(
			OnClickAdapterListener mClickAdapterListener) {
		this.mAdapterListener = mClickAdapterListener;
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return mlist != null ? mlist.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_wash_order, null);
			holder.tv_ordernum = (TextView) convertView
					.findViewById(R.id.tv_ordernum);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_orderdate);
			holder.tv_paystatus = (TextView) convertView
					.findViewById(R.id.tv_paystatus);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.tv_evatext = (TextView) convertView
					.findViewById(R.id.tv_evatext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WashOrderEntity entity = mlist.get(position);
		if (entity != null) {
			holder.tv_ordernum.setText(String.format(
					mResources.getString(R.string.glad_wash_order_num),
					entity.getOrderNumber()));
			holder.tv_price.setText(String.format(
					mResources.getString(R.string.glad_wash_order_price),
					entity.getPrice()));
			holder.tv_date.setText(String.format(
					mResources.getString(R.string.glad_wash_order_date),
					entity.getOrderDate()));
			// The entity is stored on the clickable views so their listeners read the order the
			// row currently shows.
			holder.iv_delete.setTag(entity);
			holder.tv_evatext.setTag(entity);
			String payStatus = entity.getPaystatus();
			// Pay status "1" is shown as paid, and any other value as unpaid.
			if (payStatus.equals("1"))
				holder.tv_paystatus.setText(String.format(
						mResources.getString(R.string.glad_wash_order_paystatus),
						"已支付"));
			else
				holder.tv_paystatus
						.setText(String
								.format(mResources
										.getString(R.string.glad_wash_order_paystatus),
										"未支付"));
			String status = entity.getStatus();
			// In mode 0, delete is offered for status "0", or for status "5" once paid. For
			// example, status 5 with pay status 0 hides the icon.
			if ((status.equals("0") || (status.equals("5") && payStatus
					.equals("1"))) && mFragType == 0) {
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("test", position + ":"
								+ ((WashOrderEntity) v.getTag()).getId());
						if (mAdapterListener != null)
							mAdapterListener
									.deleteListener((WashOrderEntity) v.getTag());
					}
				});
			} else
				holder.iv_delete.setVisibility(View.GONE);
			// Status "5" shows the finished icon and the evaluate label. Every other status shows
			// the in-progress icon and hides the label.
			if (status.equals("5")) {
				holder.iv_img.setImageResource(R.drawable.ic_trans_finish);
				holder.tv_evatext.setVisibility(View.VISIBLE);
				// An appraisal id of 0 means there is no appraisal yet, and in mode 0 the label
				// reports false. A non-zero id lets any mode open the appraisal and reports true.
				// In other modes, an order without an appraisal shows the evaluated text and is
				// made unclickable.
				if (entity.getAppraiseId() == 0 && mFragType == 0) {
					holder.tv_evatext.setText(R.string.glad_wash_order_eva);
					holder.tv_evatext.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mAdapterListener != null)
								mAdapterListener
										.evaluateListener(
												(WashOrderEntity) v.getTag(),
												false);
						}
					});
				} else if (entity.getAppraiseId() != 0) {
					holder.tv_evatext.setText(R.string.glad_wash_order_evaed);
					holder.tv_evatext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mAdapterListener != null)
								mAdapterListener.evaluateListener(
										(WashOrderEntity) v.getTag(), true);
						}
					});
				} else {
					holder.tv_evatext.setText(R.string.glad_wash_order_evaed);
					holder.tv_evatext.setClickable(false);
				}
			} else {
				holder.iv_img.setImageResource(R.drawable.ic_trans_in);
				holder.tv_evatext.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Removes the item by equality from the list the adapter shares with its owner, and refreshes
	 * only if the item was present.
	 */
	public void removeItem(WashOrderEntity item) {
		if (mlist.contains(item)) {
			mlist.remove(item);
			notifyDataSetChanged();
		}
	}

	public interface OnClickAdapterListener {
		public void deleteListener(WashOrderEntity entity);

		/**
		 * isEvaluate is true when the order already has an appraisal.
		 */
		public void evaluateListener(WashOrderEntity entity, boolean isEvaluate);
	}

	private class ViewHolder {
		private TextView tv_ordernum, tv_price, tv_date, tv_paystatus,
				tv_evatext;
		private ImageView iv_img, iv_delete;
	}
}
