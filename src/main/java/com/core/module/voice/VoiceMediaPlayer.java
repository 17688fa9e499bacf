package com.core.module.voice;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One process-wide player shared by all buttons. The holder class creates it lazily and
 * thread-safely on first use.
 */
public class VoiceMediaPlayer
{
	private MediaPlayer mediaPlayer;
	private VoiecePlayerState mVoiecePlayerState;

	public static final VoiceMediaPlayer getInstance()
	{
		return VoiceMediaPlayerHolder.INSTANCE;
	}

	private static class VoiceMediaPlayerHolder
	{
		private static final VoiceMediaPlayer INSTANCE = new VoiceMediaPlayer();
	}

	private VoiceMediaPlayer()
	{
	}

	public void startPlaying(final String filePath)
	{
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
		}
		// prepare() blocks, so it runs off the caller's thread. reset() returns a reused player to
		// the idle state before a new source is set. The thread keeps its own reference, since
		// close() may clear the field meanwhile; a player released by then throws
		// IllegalStateException, which ends this playback.
		final MediaPlayer player = mediaPlayer;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					player.reset();
					player.setDataSource(filePath);
					player.prepare();
					player.start();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							if (mVoiecePlayerState != null)
							{
								mVoiecePlayerState.playingFinish();
							}
						}
					});
				}
				catch (IOException e)
				{
				}
				catch (IllegalStateException e)
				{
				}
			}
		}).start();
	}

	public void stopPlaying()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
		}
	}

	public void close()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Only one listener is kept. The last registration receives every completion.
	 */
	public void setmVoiecePlayerState(VoiecePlayerState mVoiecePlayerState)
	{
		this.mVoiecePlayerState = mVoiecePlayerState;
	}

	public interface VoiecePlayerState
	{
		public void playingFinish();
	}
}
