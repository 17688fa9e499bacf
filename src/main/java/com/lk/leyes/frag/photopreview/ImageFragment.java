/*
 * Shows one full-screen network image for a photo preview, with a progress bar while it loads and
 * a failure text if loading fails. The URL travels in the fragment arguments and is read back in
 * onCreate. The views are found in onCreateView, and the Glide load starts in onActivityCreated
 * once those views exist.
 */
package com.lk.leyes.frag.photopreview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lk.leyes.R;

/**
 * 图片预览中的一页：全屏显示一张网络图片
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

	/**
	 * Argument key under which the one-argument constructor stores the URL.
	 */
	private static final String KEY_URL = "url";

	private String mUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private TextView tv_fail;

	/**
	 * Needed when the system recreates the fragment; the URL then comes back from the saved
	 * arguments.
	 */
	public ImageFragment() {
	}

	/**
	 * Storing the URL in the arguments instead of a field keeps it across recreation, which is why
	 * the non-default-constructor lint check is suppressed.
	 */
	public ImageFragment(String url) {
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, mUrl stays null.
			mUrl = getArguments().getString(KEY_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_image, container, false);
		mImageView = (ImageView) v.findViewById(R.id.iv_image_full);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_image_loading);
		tv_fail = (TextView) v.findViewById(R.id.tv_image_fail);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset on every call, so a load always starts with the spinner shown and the failure text
		// hidden.
		progressBar.setVisibility(View.VISIBLE);
		tv_fail.setVisibility(View.GONE);
		// Glide.with(this) ties the request to this fragment's lifecycle.
		Glide.with(this).load(mUrl)
				.listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model,
							Target<GlideDrawable> target, boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						tv_fail.setVisibility(View.VISIBLE);
						// Returning false lets Glide go on with its default handling of the
						// target, such as showing an error drawable if one is set.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							String model, Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						// Returning false lets Glide place the image into mImageView as usual;
						// true would mean this listener had set it.
						return false;
					}
				}).into(mImageView);
	}
}
