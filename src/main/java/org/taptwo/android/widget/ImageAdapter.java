package org.taptwo.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.core.module.Entity.BannersEntity;
import com.lk.leyes.R;

import java.util.List;

/**
 * 首页广告图适配器：ViewFlow 每页一张广告图，循环显示。
 * The count is open-ended so the ViewFlow can flow on forever; position % banner count picks the
 * banner, and a tap reports that banner index through OnAdvertClickListener.
 */
public class ImageAdapter extends BaseAdapter {

	/** Banner images given as relative paths live on the same server as the banner links. */
	private static final String IMAGE_BASE_URL = "http://www.service.example:80/lottery-api/";

	public interface OnAdvertClickListener {
		public void onAdvertListener(int position);
	}

	private Context mContext;

	private List<BannersEntity> mBanners;

	private OnAdvertClickListener mListener;

	public ImageAdapter(Context context, List<BannersEntity> banners,
			OnAdvertClickListener listener) {
		mContext = context;
		mBanners = banners;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// No banner, no page; otherwise the pages repeat without end.
		return mBanners == null || mBanners.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mBanners.get(position % mBanners.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final int index = position % mBanners.size();
		String imageUrl = mBanners.get(index).getImageUrl();
		if (imageUrl != null && !imageUrl.startsWith("http")) {
			imageUrl = IMAGE_BASE_URL + imageUrl;
		}
		Glide.with(mContext).load(imageUrl).placeholder(R.drawable.image_adapter_placeholder)
				.into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAdvertListener(index);
				}
			}
		});
		return imageView;
	}
}
