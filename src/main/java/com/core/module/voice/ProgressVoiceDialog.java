/*
 * Shows a non-cancelable voice-recording dialog with an image, a volume image and a message line.
 * Callers switch it between a recording state and a release-to-cancel state, and push volume
 * images while recording. Every update method checks that onCreate has already inflated the views,
 * so calls made before the dialog is shown do nothing.
 */
package com.core.module.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.leyes.R;

public class ProgressVoiceDialog extends Dialog
{
	private ImageView iv_image;
	private ImageView mVolumeImage;
	private TextView mMessage;
	private Resources mResources;

	public ProgressVoiceDialog(Context context)
	{
		super(context, R.style.style_dialog_voice);
		mResources = context.getResources();
	}

	public ProgressVoiceDialog(Context context, int theme)
	{
		super(context, R.style.style_dialog_voice);
		mResources = context.getResources();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The back key and outside touches do not close this dialog; only a dismiss or cancel call
		// from code closes it.
		this.setCancelable(false);
		setContentView(R.layout.progress_voice);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		mVolumeImage = (ImageView) findViewById(R.id.iv_volume);
		mMessage = (TextView) findViewById(R.id.tv_msg);
	}

	public void setRecordView()
	{
		// Checking iv_image stands in for all three views, because onCreate assigns them together;
		// before the dialog is shown they are null and the call is skipped.
		if (iv_image != null)
		{
			mMessage.setTextColor(mResources.getColor(R.color.black));
			mMessage.setText(mResources.getString(R.string.dlog_slip_on_record));
			iv_image.setVisibility(View.VISIBLE);
			mVolumeImage.setImageResource(R.drawable.volume1);
		}
	}

	public void setCancelRecordView()
	{
		// Turns the message white on green, hides the image and shows the muted volume picture to
		// signal that releasing will cancel the recording.
		if (iv_image != null)
		{
			mMessage.setTextColor(mResources.getColor(R.color.white));
			mMessage.setBackgroundColor(mResources.getColor(R.color.app_green));
			mMessage.setText(mResources.getString(R.string.dlog_release_cancel_record));
			iv_image.setVisibility(View.GONE);
			mVolumeImage.setImageResource(R.drawable.volume_off);
		}
	}

	/**
	 * 
	 * 设置音量图片
	 * 
	 * @param resId
	 *            音量图片资源
	 */
	public void setVolumeImage(int resId)
	{
		if (mVolumeImage != null)
			mVolumeImage.setImageResource(resId);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void cancel()
	{
		super.cancel();
	}

}
