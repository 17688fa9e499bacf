/*
 * A button that toggles playback of one voice clip through the shared VoiceMediaPlayer singleton.
 * A press either stops playback or starts the clip from its local path. If the file is missing, it
 * first downloads it from the given URL and saves it there. The player calls playingFinish when
 * the clip ends, which resets the button's state and background.
 */
package com.core.module.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.core.module.utils.FileUtils;
import com.lk.leyes.R;

import java.io.FileOutputStream;

public class VoicePlayButton extends Button implements VoiceMediaPlayer.VoiecePlayerState
{
	private Context mContext;
	private VoiceMediaPlayer mediaPlayer;
	private boolean isPlaying;

	private String playingPath;
	private String downLoadUrl;

	public VoicePlayButton(Context context)
	{
		super(context);
		init(context);
	}

	public VoicePlayButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.mContext = context;
	}

	public void setPlayingPath(String playPath)
	{
		this.playingPath = playPath;
	}

	public void setDownLoadUrl(String downLoadUrl)
	{
		this.downLoadUrl = downLoadUrl;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN acts, and every event returns true without calling super, so the
		// Button's own press and click handling never runs.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (mediaPlayer == null)
			{
				mediaPlayer = VoiceMediaPlayer.getInstance();
			}
			// Registers itself on the shared player at every press. With several buttons, the
			// last one pressed receives playingFinish.
			mediaPlayer.setmVoiecePlayerState(VoicePlayButton.this);
			// isPlaying tracks this button alone; a press while it is set stops the shared player,
			// even if another button started the current sound.
			if (isPlaying)
			{
				mediaPlayer.stopPlaying();
				isPlaying = false;
				setBackgroundResource(R.drawable.ic_order_play);
			}
			else
			{
				startPlay();
				isPlaying = true;
				setBackgroundResource(R.drawable.selector_btn_voiceplay);
			}
			break;
		}
		return true;
	}

	@Override
	public void playingFinish()
	{
		// Called on completion, this restores the idle background so the next press starts
		// playback again.
		isPlaying = false;
		setBackgroundResource(R.drawable.ic_order_play);
		mediaPlayer.stopPlaying();
	}

	private void startPlay()
	{
		// A local file is played directly; otherwise it is downloaded, saved to playingPath and
		// then played.
		if (FileUtils.isExist(playingPath))
			mediaPlayer.startPlaying(playingPath);
		else
			CsiiHttp.downLoadFiles(downLoadUrl, null, new CoreHttpAsync.OnDownListener()
			{
				@Override
				public void onSuccess(byte[] response)
				{
					// If the file cannot be created the downloaded bytes are dropped and nothing
					// plays.
					if (FileUtils.createSdcardFile(playingPath))
					{
						FileOutputStream oStream = null;
						try
						{
							// The saved file lets later presses skip the download, so a failed
							// write closes and removes it, and nothing is played.
							oStream = new FileOutputStream(playingPath);
							oStream.write(response);
							oStream.flush();
							oStream.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							try
							{
								if (oStream != null)
									oStream.close();
							}
							catch (Exception ce)
							{
							}
							FileUtils.deleteFile(playingPath);
							return;
						}
						mediaPlayer.startPlaying(playingPath);
					}
				}

				@Override
				public void onError(String errorMsg)
				{
				}
			});
	}

	/**
	 * This releases the singleton player that all buttons share; the next startPlaying creates a
	 * new MediaPlayer because the field was cleared.
	 */
	public void close()
	{
		if (mediaPlayer != null)
			mediaPlayer.close();
	}
}
