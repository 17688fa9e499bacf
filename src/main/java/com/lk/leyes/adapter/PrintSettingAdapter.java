/*
 * Backs a list of print-order rows, one per PrintEntity, each showing a thumbnail, a size spinner,
 * a count stepper, a line price and a delete icon. getView binds a new or recycled row and
 * attaches listeners that write the chosen size, unit price and count straight into the entity.
 * Each listener then updates the row's price text and asks the owning fragment to recompute the
 * order total. The fragment, entity list, size list and price map are held as the references the
 * caller passed in.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.core.module.Entity.PrintEntity;
import com.core.module.Entity.PrintEntityManager;
import com.core.module.utils.ScreenUtils;
import com.lk.leyes.R;
import com.lk.leyes.activity.PhotoPreviewActivity;
import com.lk.leyes.frag.Leyprint.PrintPhotoSetFragment;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class PrintSettingAdapter extends BaseAdapter {
	private PrintPhotoSetFragment mFragment;
	private LayoutInflater mInflater;
	private Resources mResources;
	private ArrayList<PrintEntity> mPrintList;// 部分获取的数据源
	private ArrayList<Integer> mSizeList;// 照片的规格
	private Map<Integer, BigDecimal> priceMap;// 照片尺寸对应的价格
	/**
	 * maxWidth is a quarter of the screen width and sets the square size thumbnails are loaded at,
	 * e.g. 270 on a 1080-pixel-wide screen. countNum holds the count produced by the last stepper
	 * click and is shared by all rows.
	 */
	private int maxWidth, countNum;

	public PrintSettingAdapter(PrintPhotoSetFragment fragment,
			ArrayList<PrintEntity> datas, ArrayList<Integer> sizeList,
			Map<Integer, BigDecimal> priceMap) {
		this.mFragment = fragment;
		this.mInflater = LayoutInflater.from(mFragment.getActivity());
		this.mResources = fragment.getResources();
		this.mPrintList = datas;
		this.mSizeList = sizeList;
		this.priceMap = priceMap;
		maxWidth = ScreenUtils.getScreenWidth(mFragment.getActivity()) / 4;
	}

	@Override
	public int getCount() {
		return mPrintList != null ? mPrintList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPrintList != null ? mPrintList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PrintEntity entity = mPrintList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_print_setting2, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.sp_size = (Spinner) convertView.findViewById(R.id.sp_size);
			// Each inflated row gets its own spinner adapter over mSizeList, so spinner positions
			// line up with mSizeList indexes, which the selection listener relies on.
			holder.sp_size.setAdapter(new PrintPriceSpAdapter(mFragment
					.getActivity(), mSizeList));
			holder.btn_minus = (Button) convertView
					.findViewById(R.id.btn_minus);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are reattached on every bind, so a recycled row acts on the entity at its
		// current position rather than the one it was first created for.
		holder.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle editBundle = new Bundle();
				// The preview screen learns which entry was tapped under the key currentIndex.
				editBundle.putInt("currentIndex", position);
				mFragment.startActivity(PhotoPreviewActivity.class,
						editBundle, false);
			}
		});
		Glide.with(mFragment.getActivity()).load(entity.getEditPath())
				.centerCrop().override(maxWidth, maxWidth)
				.placeholder(R.drawable.ic_empty_p).crossFade()
				.into(holder.iv_img);
		// The spinner position is the index of the entity's stored size within mSizeList, the same
		// list the spinner's adapter shows.
		holder.sp_size.setSelection(mSizeList.indexOf(entity.getPrintSize()));
		// A final copy of the holder lets the anonymous listeners below reach this row's views.
		final ViewHolder viewHolder = holder;
		holder.sp_size
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Here position is the spinner item, not the row. It maps back to a size,
						// whose price comes from priceMap, or zero when no map was given. The line
						// price is unit price times count, e.g. 2.50 × 3 shows ￥7.50.
						int size = mSizeList.get(position);
						entity.setPrintSize(size);
						entity.setUnitPrice(priceMap != null ? priceMap
								.get(size) : new BigDecimal(0));
						viewHolder.tv_price.setText("￥"
								+ entity.getUnitPrice().multiply(
										new BigDecimal(entity.getPrintCount())));
						// 计算总价钱
						mFragment.calculateTotalPrice();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		holder.btn_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中某一个，修改部分的数据
				// 数量最小是1
				int cur = entity.getPrintCount();
				if (cur > 1) {
					countNum = cur - 1;
					entity.setPrintCount(countNum);
					viewHolder.tv_count.setText(countNum + "张");
					viewHolder.tv_price.setText("￥"
							+ entity.getUnitPrice().multiply(
									new BigDecimal(countNum)));
					// 计算总价钱
					mFragment.calculateTotalPrice();
					// Reaching 1 turns the minus text black to show it can go no lower. The add
					// handler turns it green again when the count reaches 2.
					if (countNum == 1) {
						viewHolder.btn_minus.setTextColor(mResources
								.getColor(R.color.black));
					}
				}
			}
		});

		holder.tv_count.setText(entity.getPrintCount() + "张");
		// A recycled row may carry another row's minus colour: black at 1, green above it.
		holder.btn_minus.setTextColor(mResources.getColor(entity
				.getPrintCount() > 1 ? R.color.app_green : R.color.black));
		holder.btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中某一个，修改部分的数据
				// 数量最大是100
				int cur = entity.getPrintCount();
				if (cur < 100) {
					countNum = cur + 1;
					entity.setPrintCount(countNum);
					viewHolder.tv_count.setText(countNum + "张");
					viewHolder.tv_price.setText("￥"
							+ entity.getUnitPrice().multiply(
									new BigDecimal(countNum)));
					// 计算总价钱
					mFragment.calculateTotalPrice();
					// Only the step from 1 to 2 needs a colour change, because every higher count
					// already shows green.
					if (countNum == 2)
						viewHolder.btn_minus.setTextColor(mResources
								.getColor(R.color.app_green));
				}
			}
		});

		// The price line is rebuilt from the entity on every bind, so it never keeps a recycled
		// row's value.
		holder.tv_price.setText("￥"
				+ entity.getUnitPrice().multiply(
						new BigDecimal(entity.getPrintCount())));

		holder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row can only be deleted while more than one remains; deleting the last one
				// shows a toast instead.
				if (getCount() == 1) {
					Toast.makeText(mFragment.getActivity(), "不能再删除了",
							Toast.LENGTH_SHORT).show();
				} else {
					// Deletion acts on the order list held by PrintEntityManager. When that list
					// contains this row's entity, the entity's order path is posted on the
					// EventBus for subscribers, the entity is removed and the total is
					// recalculated. The adapter refreshes whether or not anything was removed.
					if (PrintEntityManager.getInstance()
							.getPrintOrderEntitys()
							.contains(mPrintList.get(position))) {
						EventBus.getDefault().post(
								mPrintList.get(position).getOrderPath());
						PrintEntityManager.getInstance()
								.getPrintOrderEntitys()
								.remove(mPrintList.get(position));
						// 计算总价钱
						mFragment.calculateTotalPrice();
					}
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the list the adapter displays, so the caller sees the size, price and count changes
	 * made by the row listeners.
	 */
	public ArrayList<PrintEntity> getPhotoDatas() {
		return mPrintList;
	}

	private final class ViewHolder {
		ImageView iv_img, iv_delete;
		Spinner sp_size;
		Button btn_minus, btn_add;
		TextView tv_count, tv_price;
	}

}
