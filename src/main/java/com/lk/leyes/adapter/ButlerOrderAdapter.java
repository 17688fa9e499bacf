/*
 * Binds a list of ButlerOrderEntity orders to rows of the item_wash_order layout and passes delete
 * and evaluate taps back to the host through OnClickAdapterListener. getView reuses rows through a
 * ViewHolder stored in the view tag. It fills the order number, price, date and pay status through
 * format strings. It then uses the order's status code together with mFragType to decide whether
 * the delete icon and the evaluation text are shown and what they do. Taps made while no listener
 * is set are ignored, so the host should call setOnClickAdapterListener first. After a delete, the
 * host can call removeItem to drop the entry and refresh the list.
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

import com.core.module.Entity.ButlerOrderEntity;
import com.lk.leyes.R;

import java.util.List;

/** 
 *
 * @note 订单列表
 * 
 */
public class ButlerOrderAdapter extends BaseAdapter {

	private Resources mResources;
	private LayoutInflater mInflater;
	private List<ButlerOrderEntity> mlist;
	/**
	 * Value 0 lets finished (status "3") orders show the delete icon and the clickable evaluate
	 * prompt; with any other value those rows show neither.
	 */
	private int mFragType = 0;					// 列表类型
	/**
	 * May stay null; every click handler checks it before calling.
	 */
	private OnClickAdapterListener mAdapterListener;// 事件监听器
	
	/**
	 * The list is kept by reference, so removeItem also changes the caller's list.
	 */
	public ButlerOrderAdapter(Context context,List<ButlerOrderEntity> list, int type){
		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);
		mlist = list;
		mFragType = type;
	}
	
	/**
	 * 设置事件监听器
	 * 
	 * @param mClickAdapterListener
	 */
	public void setOnClickAdapterListener(OnClickAdapterListener mClickAdapterListener){
		mAdapterListener = mClickAdapterListener;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		return mlist != null ? mlist.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get(position):0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


    @SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ButlerOrderEntity entity;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_wash_order, null);
			holder.tv_infotext = (TextView)convertView.findViewById(R.id.tv_infotext);
			holder.tv_ordernum = (TextView)convertView.findViewById(R.id.tv_ordernum);
			holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_orderdate);
			holder.tv_paystatus = (TextView)convertView.findViewById(R.id.tv_paystatus);
			holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
			holder.iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
			holder.tv_evatext = (TextView)convertView.findViewById(R.id.tv_evatext);
			
			// The label is the same for every row, so it is set once when the row is inflated
			// rather than on each bind.
			holder.tv_infotext.setText(mResources.getString(R.string.butler_order_name));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reads mlist directly, relying on getCount to report zero rows when the list is null.
		entity = mlist.get(position);
		if(entity != null){
			
			holder.tv_ordernum.setText(String.format(mResources.getString(R.string.glad_wash_order_num),entity.getOrderNumber()));
			holder.tv_price.setText(String.format(mResources.getString(R.string.glad_wash_order_price),entity.getPrice()));
			holder.tv_date.setText(String.format(mResources.getString(R.string.glad_wash_order_date),entity.getOrderDate()));
			
			// The row's order is stored as the tag on both clickable views, so each click handler
			// gets the order to pass on by casting v.getTag().
			holder.iv_delete.setTag(entity);
			holder.tv_evatext.setTag(entity);
			
			// Pay status "1" shows paid; any other value shows unpaid.
			if(entity.getPaystatus().equals("1")){					// 1已支付，其他未支付
				holder.tv_paystatus.setText(String.format(mResources.getString(R.string.glad_wash_order_paystatus),"已支付"));
			}else{
				holder.tv_paystatus.setText(String.format(mResources.getString(R.string.glad_wash_order_paystatus),"未支付"));	
			}
			
			String status = entity.getStatus();
			
			// Delete is offered for status "0" in any list type, and for status "3" only when
			// mFragType is 0; for example, status "3" with mFragType 1 hides the icon.
			if(status.equals("0") || (status.equals("3") && mFragType == 0)){
				
				holder.iv_delete.setVisibility(View.VISIBLE);
				
				holder.iv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("test",position+":"+((ButlerOrderEntity)v.getTag()).getId());
						if(mAdapterListener != null){
							mAdapterListener.deleteListener((ButlerOrderEntity)v.getTag());
						}
					}
				});
				
			}else{
				holder.iv_delete.setVisibility(View.GONE);
			}
			
			// Status "3" gets the finished icon and shows the evaluation text; every other status
			// gets the in-progress icon and hides the text.
			if(status.equals("3")){
				
				holder.iv_img.setImageResource(R.drawable.ic_trans_finish);
				
				holder.tv_evatext.setVisibility(View.VISIBLE);
				
				// Three cases: an unrated order in list type 0 shows the prompt and reports isEva
				// false; an order with a nonzero appraise id shows the rated label in any list
				// type and reports isEva true; an unrated order in another list type shows the
				// rated label and is made non-clickable.
				if(entity.getAppraiseId() == 0 && mFragType == 0){
					holder.tv_evatext.setText(R.string.glad_wash_order_eva); 
					
					holder.tv_evatext.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mAdapterListener != null){
								mAdapterListener.evaluateListener((ButlerOrderEntity)v.getTag(),false);
							}
						}
					});
				}else if(entity.getAppraiseId() != 0){
					holder.tv_evatext.setText(R.string.glad_wash_order_evaed); 
					
					holder.tv_evatext.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mAdapterListener != null){
								mAdapterListener.evaluateListener((ButlerOrderEntity)v.getTag(),true);
							}
						}
					});
					
				}else{
					holder.tv_evatext.setText(R.string.glad_wash_order_evaed); 
					holder.tv_evatext.setClickable(false);
				}
				
			}else{
				
				holder.iv_img.setImageResource(R.drawable.ic_trans_in);
				
				holder.tv_evatext.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 删除某一项
	 */
	public void removeItem(ButlerOrderEntity item){
		// Matching uses the entity's equals; if the item is absent, nothing changes and no refresh
		// is sent.
		if(mlist.contains(item)){
			mlist.remove(item);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 优化类
	 * 
	 */
	private class ViewHolder{
		TextView tv_ordernum;		// 订单号
		TextView tv_price;			// 价格
		TextView tv_date;			// 订单产生日期
		TextView tv_infotext;		// 订单先关名字
		TextView tv_paystatus;		// 支付状态
		TextView tv_evatext;		// 订单评价
		ImageView iv_img;			// 图标
		ImageView iv_delete;		// 删除
	}

	
	/**
	 *
	 *事件监听器
	 */
	public interface OnClickAdapterListener{
		/**
		 * Called with the order whose delete icon was tapped; the adapter does not remove it
		 * itself, which is left to removeItem.
		 */
		public void deleteListener(ButlerOrderEntity entity);				// 删除
		/**
		 * isEva is true when the order already has a nonzero appraise id and false when it has
		 * none.
		 */
		public void evaluateListener(ButlerOrderEntity entity,boolean isEva);					// 评价
	}
}
