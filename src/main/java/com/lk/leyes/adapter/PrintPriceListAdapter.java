/*
 * Shows the available print sizes with their unit prices as a row of tabs, with an underline image
 * that slides under the selected one. The constructor sets the underline to one tab's width: the
 * screen width divided by the number of sizes. The host picks a tab with setPostionSize and then
 * refreshes the list. When getView binds the selected position, it colors that tab green and
 * starts a translate animation from the line's last offset to the new one. linePosition carries
 * that offset between calls.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * @note 照片打印的价格列表显示
 */

@SuppressLint({ "CutPasteId", "UseSparseArrays" })
public class PrintPriceListAdapter extends BaseAdapter {

	private Context mContext;
	// X offset in pixels where the underline ended its last animation; it starts at 0, under the
	// first tab.
	private float linePosition;
	private Resources mResources;
	private ArrayList<Integer> mSizeList;// 照片尺寸系列
	private Map<Integer, BigDecimal> priceMap;// 照片尺寸分别对应的价格;
	private ImageView mLineView; // 选中的下划线
	// Defaults to 0, so the first size is highlighted until setPostionSize is called.
	private int postionSize; // 选中的position;
	private int lineWidth; // 下划线的长度

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PrintPriceListAdapter(Context context,
			ArrayList<Integer> sizeList,
			Map<Integer, BigDecimal> priceMap, ImageView lineView) {
		this.mContext = context;
		this.mResources = context.getResources();
		this.mSizeList = sizeList;
		this.priceMap = priceMap;
		this.mLineView = lineView;
		// Integer division by the number of sizes; for example, a 1080 px screen with 4 sizes
		// gives 270 px per tab.
		this.lineWidth = ScreenUtils.getScreenWidth(context)/sizeList.size();
		this.mLineView.setLayoutParams(getLineViewLayoutParams(mContext,mLineView,lineWidth));
	}

	@Override
	public int getCount() {
		return mSizeList == null ? 0 : mSizeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSizeList == null ? null : mSizeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int size = mSizeList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_print_size_list, null);
			holder = new ViewHolder();
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, since a recycled row may come from another size.
		holder.tv_price.setText((priceMap != null ? priceMap.get(size)
				: new BigDecimal(0))
				+ "元/张");
		holder.tv_size.setText(size + "寸");

		int color;
		// Only the selected row moves the underline; every other row is reset to the common text
		// color, which a recycled row that was once selected needs.
		if (position == postionSize) {
			color = mResources.getColor(R.color.app_green);
			mLineView.startAnimation(getlineAnimation());
			
		} else {
			color = mResources.getColor(R.color.text_common);
		}
		holder.tv_price.setTextColor(color);
		holder.tv_size.setTextColor(color);
		return convertView;
	}

	public void setPostionSize(int postionSize) {
		this.postionSize = postionSize;
	}
	
	
	private static class ViewHolder{
		TextView tv_size;
		TextView tv_price;
		
	}
	
	/**设置线条的长度
	 * 
	 * @return
	 */
	private ViewGroup.LayoutParams getLineViewLayoutParams(Context context,View lineView,int lineWidth){
		// Changes the line view's existing layout params in place, so the view must already have
		// params, for example from being placed in a parent.
		ViewGroup.LayoutParams lp = lineView.getLayoutParams();
		lp.width = lineWidth;
		return lp;
	}
	
	/**
	 * 动画
	 * @return
	 */
	private Animation getlineAnimation(){
		// Moves from the last end point to the selected tab's left edge. For example, with 270 px
		// tabs, going from tab 1 to tab 3 moves from 270 to 810, and 810 is saved for the next
		// move.
		int offSet = postionSize * lineWidth;
		Animation animation = new TranslateAnimation(
				linePosition, offSet, 0, 0); // 位移动画
		animation.setFillAfter(true); //动画结束之后,View的位置不会回退到原位置
		animation.setDuration(200); //持续时间.单位是: 毫秒;
		linePosition = offSet;
		
		return animation;
	}

}
