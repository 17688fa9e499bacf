/*
 * Shows local photos in a grid and lets the user pick up to maxPrintCount of them for printing,
 * keeping the chosen photo paths in selPhotoEntitys. Each tap on a cell's image adds or removes
 * its path in that list and shows or hides the cell's check mark. The tap then calls
 * updBottomView, which sets the confirm button's enabled look and rewrites the selected/limit
 * counter in tv_count. The constructor calls updBottomView right away, so btnCfm and tvCount must
 * be non-null. The host reads the choice with getSelPhotoEntitys and can clear it, or drop one
 * path, with the two reset methods.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.core.module.Entity.PhotoEntity;
import com.core.module.utils.DeviceUtils;
import com.core.module.utils.ScreenUtils;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.common.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @note 图片墙适配器
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private Resources mResources;
	private LayoutInflater mInflater;
	private List<PhotoEntity> mDatas;
	/**
	 * Selection is keyed by photo path, so two entities with the same path count as one.
	 */
	private List<String> selPhotoEntitys = new ArrayList<>();// 选中的图片
	private int maxWidth,maxPrintCount ;//图片加载的宽度,同时选择打印的图片数量
	private Button btn_cfm; //确认
	private TextView tv_count; //已选/最多选择

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PhotoWallAdapter(Context context, List<PhotoEntity> datas,Button btnCfm,TextView tvCount
			) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mResources = context.getResources();
		this.mDatas = datas;
		this.btn_cfm = btnCfm;
		this.tv_count = tvCount;
		// A quarter of the screen width, for example 270 px on a 1080 px screen, used as the Glide
		// override size for each center-cropped thumbnail.
		maxWidth = ScreenUtils.getScreenWidth(mContext)/4;
		// A mobile connection caps the selection at 6; any other type uses the limit from
		// ConfigManager.
		int conneType = DeviceUtils.getConnectedType(context);
		if(conneType == ConnectivityManager.TYPE_MOBILE){
			maxPrintCount = 6;
		}else{
			maxPrintCount = ConfigManager.getInstance().getNumberLimit();
		}
		
		// Shows the starting count of zero and puts the confirm button in its disabled state.
		updBottomView();
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final PhotoEntity entity = mDatas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_wall, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder selectHolder = holder;
		holder.iv_img.setColorFilter(null);

		// A recycled cell may still show the previous photo's check mark, so it is hidden here and
		// shown again at the end only if this path is selected.
		holder.iv_select.setVisibility(View.GONE);
		Glide.with(mContext).load(entity.getPhotoPath()).centerCrop().override(maxWidth, maxWidth).placeholder(R.drawable.ic_empty_p)
				.crossFade().into(holder.iv_img);
		// The listener captures this position's entity and holder, so it is rebuilt on every bind
		// to point at the current photo.
		holder.iv_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已选中则取消选择，否则在未达上限时选中
				if(selPhotoEntitys.contains(entity.getPhotoPath())){
					selPhotoEntitys.remove(entity.getPhotoPath());
					selectHolder.iv_select.setVisibility(View.GONE);
					updBottomView();
				}else{
					// Adding stops at the limit: with maxPrintCount 6 and six paths already
					// chosen, a seventh tap shows the limit toast instead.
					if(selPhotoEntitys.size() < maxPrintCount){
						selPhotoEntitys.add(entity.getPhotoPath());
						selectHolder.iv_select.setVisibility(View.VISIBLE);
						updBottomView();
					}else{
						ToastUtils.showToast(mContext, String.format(mResources.getString(R.string.max_print_photo_count), maxPrintCount), Toast.LENGTH_SHORT);
					}
				}
			}
		});

		if (selPhotoEntitys.contains(entity.getPhotoPath())) {
			holder.iv_select.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 返回选中的本地图片
	 * 
	 * @return
	 */
	public List<String> getSelPhotoEntitys() {
		// Returns the live list, so any change the caller makes alters the selection without
		// updating the bottom view.
		return selPhotoEntitys;
	}

	/**
	 * 重置状态
	 */
	public void clearSelectPrintEntitys() {
		selPhotoEntitys.clear();
		updBottomView();
		this.notifyDataSetChanged();
	}

	/**
	 * 重置Photo
	 */
	public void resetPhoto(String path) {
		if (selPhotoEntitys.contains(path)) {
			selPhotoEntitys.remove(path);
			updBottomView();
		}
		// Refreshes even when the path was not selected, so the grid redraws either way.
		notifyDataSetChanged();
	}
	
	private void updBottomView(){
		// An empty selection makes the button non-clickable and gray; any selected photo
		// re-enables it.
		if(selPhotoEntitys.isEmpty()){
			btn_cfm.setClickable(false);
			btn_cfm.setTextColor(mResources.getColor(R.color.darkgray));
		}else{
			btn_cfm.setClickable(true);
			btn_cfm.setTextColor(mResources.getColor(R.color.btn_selector_white));
		}
		tv_count.setText(String.format(mResources.getString(R.string.print_photo_selected), selPhotoEntitys.size()+"", maxPrintCount+""));
	}
	
	/**
	 * 优化类
	 * 
	 */
	private final class ViewHolder {
		ImageView iv_img; // 图片
		ImageView iv_select; // 选中状态
	}
}
