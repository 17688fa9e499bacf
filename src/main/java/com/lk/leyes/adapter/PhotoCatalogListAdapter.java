/*
 * Binds album entries to rows with a thumbnail, a folder name and a photo count. Each thumbnail is
 * loaded by Glide from the album's first photo path and cropped to a 60dp square. A placeholder
 * shows while loading and for albums with no first photo. Rows are recycled through a ViewHolder.
 */
package com.lk.leyes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.core.module.Entity.PhotoCatalogEntity;
import com.core.module.Entity.PhotoEntity;
import com.lk.leyes.R;

import java.io.File;
import java.util.List;

/**
 * 照片墙侧栏的相册列表：首张照片缩略图、相册名（目录路径的最后一段）、照片张数。
 */
public class PhotoCatalogListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PhotoCatalogEntity> mList;
	private int thumbWidth;

	public PhotoCatalogListAdapter(Context context, List<PhotoCatalogEntity> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		// Converts 60dp to pixels. Example: density 2.0 gives 120 and density 1.5 gives 90; the
		// cast drops any fraction.
		this.thumbWidth = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.item_photo_catalog, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoCatalogEntity entity = mList.get(position);
		holder.tv_name.setText(getCatalogName(entity.getPhotoCatalogName()));
		// The count string resource is used as a format pattern, with the album size as its
		// argument.
		holder.tv_count.setText(String.format(
				mContext.getResources().getString(R.string.adapters_catalog_count),
				entity.getCatalogPhotoSize()));
		PhotoEntity first = entity.getFirstPhotoEntity();
		if (first != null) {
			Glide.with(mContext).load(first.getPhotoPath()).centerCrop()
					.override(thumbWidth, thumbWidth)
					.placeholder(R.drawable.ic_empty_p).crossFade()
					.into(holder.iv_img);
		} else {
			// Resets recycled rows so they do not keep another album's image.
			holder.iv_img.setImageResource(R.drawable.ic_empty_p);
		}
		return convertView;
	}

	/** 相册名保存的是目录全路径，只显示最后一段。 */
	private String getCatalogName(String path) {
		if (path == null)
			return "";
		// File.getName returns the text after the last separator, so "/sdcard/DCIM/Camera" gives
		// "Camera". An empty result, as for "/", falls back to the full path.
		String name = new File(path).getName();
		return name.length() > 0 ? name : path;
	}

	private class ViewHolder {
		private ImageView iv_img;
		private TextView tv_name, tv_count;
	}
}
