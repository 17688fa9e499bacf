/*
 * Lists print orders as rows of item_print_order. Each row shows the order number, amount, print
 * count, creation date and fetch code through five format strings, plus an icon for whether the
 * prints have been picked up. getView recycles rows through a ViewHolder kept in the view tag. It
 * loads the format strings into formStrs the first time it runs.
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

import com.core.module.Entity.PrintOrderEntity;
import com.lk.leyes.R;

import java.util.List;

/** 
 *
 * @note 打印订单列表适配器
 * 
 */
public class PrintOrderListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext ;
	private Resources mResources;
	private LayoutInflater mInflater;
	private List<PrintOrderEntity> mlist ; 
	/**
	 * Indexes: 0 order number, 1 amount, 2 print count, 3 creation date, 4 fetch code; filled on
	 * the first getView call and reused afterwards.
	 */
	private String[] formStrs ;//各Tv控件的格式化字符串
	
	/**
	 * 构造函数
	 * @param context
	 */
	public PrintOrderListAdapter(Context context , List<PrintOrderEntity> list) {
		this.mContext = context;
		this.mInflater =  LayoutInflater.from(mContext);
		this.mResources = context.getResources();
		this.mlist = list;
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Fetched before the recycling branch; it relies on position being within mlist, which
		// getCount ensures for a non-null list.
		PrintOrderEntity entity = mlist.get(position);
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_print_order, null);
			holder.tv_ordernum = (TextView)convertView.findViewById(R.id.tv_ordernum);
			holder.tv_payamount = (TextView)convertView.findViewById(R.id.tv_payamount);
			holder.tv_createdate = (TextView)convertView.findViewById(R.id.tv_createdate);
			holder.tv_printnumber = (TextView)convertView.findViewById(R.id.tv_printnumber);
			holder.tv_code =  (TextView)convertView.findViewById(R.id.tv_code);
			holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(formStrs == null){
			formStrs = new String[5];
			formStrs[0] = mResources.getString(R.string.slid_print_ordernumer);
			formStrs[1] = mResources.getString(R.string.slid_print_payamount);
			formStrs[2] = mResources.getString(R.string.slid_print_printnum);
			formStrs[3] = mResources.getString(R.string.slid_print_createdate);
			formStrs[4] = mResources.getString(R.string.slid_print_fechcode);
		}
		
		holder.tv_ordernum.setText(String.format(formStrs[0], entity.getOrderNum()));
		// The amount gets a yuan-sign prefix and the count a sheet suffix before formatting; for
		// example, price 12.5 becomes "￥12.5" inside formStrs[1].
		holder.tv_payamount.setText(String.format(formStrs[1], "￥" + entity.getPrice()));
		holder.tv_printnumber.setText(String.format(formStrs[2],entity.getPrintNum()+"张"));
		holder.tv_createdate.setText(String.format(formStrs[3], entity.getCreateDate()));
		holder.tv_code.setText(String.format(formStrs[4], entity.getFetchCode()));
		
		// Pick-up status "0" shows the not-picked icon and "1" the picked icon; any other value
		// sets no image, so the row keeps whatever icon it already had.
		if(entity.getExStatus().equals("0")){
			holder.iv_img.setImageResource(R.drawable.ic_extracted_off);
		}else if(entity.getExStatus().equals("1")){
			holder.iv_img.setImageResource(R.drawable.ic_extracted);
		}
		return convertView;
	}

	
	
	@Override
	public void onClick(View v) {
	}
	
	
	
	
	
	/**
	 * 
	 * 优化
	 */
	private class ViewHolder{
		TextView tv_ordernum ;
		TextView tv_payamount;
		TextView tv_printnumber;
		TextView tv_createdate;
		TextView tv_code;
		ImageView iv_img;
		
	}
	
}
