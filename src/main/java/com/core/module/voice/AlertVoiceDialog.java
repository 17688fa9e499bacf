/*
 * Shows a title-less voice dialog with play, cancel and send buttons, each wired to a click
 * listener that the caller supplies beforehand. The setters only store listeners, and onCreate
 * attaches whichever ones are non-null when the dialog is first created.
 */
package com.core.module.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lk.leyes.R;

public class AlertVoiceDialog extends Dialog
{
	private Button btn_play;// 播放按钮
	private Button btn_cancel;// 取消按钮
	private Button btn_send;// 重录按钮

	private View.OnClickListener cancelClick;
	private View.OnClickListener sendClick;
	private View.OnClickListener playClick;

	public AlertVoiceDialog(Context context)
	{
		super(context, R.style.style_dialog);
	}

	public AlertVoiceDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature has to be requested before setContentView, which is why it comes
		// ahead of inflating the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_voice);

		btn_play = (Button) findViewById(R.id.btn_play);
		// Listeners are attached only here, on first creation, so each setter must be called
		// before the dialog is first shown; a listener that is still null leaves its button
		// without one.
		if (playClick != null)
		{
			btn_play.setOnClickListener(playClick);
		}
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		if (cancelClick != null)
		{
			btn_cancel.setOnClickListener(cancelClick);
		}
		btn_send = (Button) findViewById(R.id.btn_send);
		if (sendClick != null)
		{
			btn_send.setOnClickListener(sendClick);
		}
	}

	public void setPlayClick(View.OnClickListener playClick)
	{
		this.playClick = playClick;
	}

	public void setCancelOnClick(View.OnClickListener cancelClick)
	{
		this.cancelClick = cancelClick;
	}

	public void setSendOnClick(View.OnClickListener sendClick)
	{
		this.sendClick = sendClick;
	}
}
