/*
 * Records microphone audio as raw 16-bit mono PCM at 8000 Hz into a fixed raw file, then converts
 * that file to MP3 on a worker thread. startRecording sets up the AudioRecord on first use and
 * starts a capture thread, which writes samples and updates the volume. stopRecording clears the
 * shared isRecording flag, which ends that thread. convertToFile waits for the capture thread
 * before encoding. Each stage is reported to the VoieceRecordState callback through a Handler,
 * using message codes 0 to 4.
 */
package com.core.module.voice;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.core.module.utils.FileUtils;
import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 类功能描述：录音处理
 */
public class VoiceAudioRecord
{
	private File rawFilePath;
	private String mp3FilePath;
	private AudioRecord audioRecord;
	private VoieceRecordState mVoieceRecordState;

	private int SAMPLERATEINHZ;
	private int CHANNELCONFIG;
	private int AUDIOFORMAT;
	private int bufferSizeInBytes;

	private double volumeValue; // 音量

	private boolean isRecording;

	// the capture thread of the last recording; conversion waits until it has closed the raw file
	private Thread collectThread;

	public VoiceAudioRecord(VoieceRecordState voieceRecordState)
	{
		this.mVoieceRecordState = voieceRecordState;
	}

	private boolean initRecord()
	{
		// The recorder is built only when none exists; after close() the next start rebuilds it
		// and resets both paths to their defaults, dropping any MP3 path given to convertToFile
		// earlier.
		if (audioRecord == null)
		{
			rawFilePath = new File("/sdcard/voicedata/voice/original.raw");
			mp3FilePath = "/sdcard/voicedata/voice/record.mp3";
			if (!FileUtils.createSdcardFile(rawFilePath))
			{
				sendErrorMsg("手机无sd卡,无法创建录音文件");
				return false;
			}
			SAMPLERATEINHZ = 8000;
			CHANNELCONFIG = AudioFormat.CHANNEL_IN_MONO;
			AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
			// This is the smallest buffer in bytes the device accepts for 8000 Hz mono 16-bit
			// capture; it also sets the sample-array length in the capture thread.
			bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLERATEINHZ, CHANNELCONFIG, AUDIOFORMAT);
			// The AudioRecord constructor throws IllegalArgumentException for parameters the
			// device rejects; that case is reported as an error and leaves audioRecord null.
			try
			{
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLERATEINHZ, CHANNELCONFIG, AUDIOFORMAT, bufferSizeInBytes);
			}
			catch (IllegalArgumentException e)
			{
				sendErrorMsg("抱歉您的手机不支持录音");
				return false;
			}
		}
		return true;
	}

	private void sendErrorMsg(String msgStr)
	{
		Message msg = new Message();
		// Code 4 is the only message that carries data: its text travels in obj.
		msg.what = 4;
		msg.obj = msgStr;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				mVoieceRecordState.startRecording();
				break;
			case 1:
				mVoieceRecordState.voieceRecording(volumeValue);
				break;
			case 2:
				mVoieceRecordState.stopRecording();
				break;
			case 3:
				mVoieceRecordState.stopConvertFile();
				break;
			case 4:
				mVoieceRecordState.errorRecord(msg.obj+"");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 开始录音
	 */
	public void startRecording()
	{
		// A start while recording is ignored; an init failure has already been reported through
		// code 4.
		if (!isRecording && initRecord())
		{
			audioRecord.startRecording();
			isRecording = true;
			mHandler.sendEmptyMessage(0);
			collectThread = new Thread(new CollectAudioRunnable());
			collectThread.start();
		}
	}

	/**
	 * 计算音量
	 * 
	 * @param buffer16Bit
	 * @param shortsNum
	 */
	private void countVoiceVolume(short[] buffer16Bit, int shortsNum)
	{
		// Reads of 25 or fewer samples, including negative error results, keep the previous
		// volume. A silent buffer makes v zero and gives negative infinity.
		if (shortsNum > 25)
		{
			long v = 0;
			for (int i = 0; i < shortsNum; i++)
				v += buffer16Bit[i] * buffer16Bit[i];
			// Mean square in decibels: 100 samples of value 100 give v = 1,000,000; dividing by
			// 100 gives 10,000; log10 of that is 4, so the volume is 40.
			volumeValue = 10 * Math.log10((double) v / shortsNum);
		}
	}

	/**
	 * 
	 * 停止录音
	 */
	public void stopRecording()
	{
		// The flag is cleared first so the capture loop leaves after its current read. Message 2
		// is sent even when no recorder exists.
		isRecording = false;
		if (audioRecord != null)
			audioRecord.stop();
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * 转换成文件
	 * 
	 * @param path
	 */
	public void convertToFile(String path)
	{
		// A null or empty path keeps the current MP3 path.
		if (!StringUtils.isEmpty(path))
			mp3FilePath = path;
		if (!isRecording)
		{
			// Conversion runs only after recording has stopped; otherwise the call does nothing
			// and sends no message.
			if (FileUtils.createSdcardFile(this.mp3FilePath))
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The capture thread may still be writing its last samples after
							// stopRecording; the raw file is read only once it has closed it.
							collectThread.join();
							FLameUtils lameUtils = new FLameUtils(1, SAMPLERATEINHZ, 96);
							lameUtils.raw2mp3(rawFilePath.getAbsolutePath(), mp3FilePath);
							mHandler.sendEmptyMessage(3);
						}
						catch (Exception e)
						{
							sendErrorMsg("转成mp3格式失败");
						}
					}
				}).start();
			}
			else
			{
				sendErrorMsg("创建mp3音频文件失败");
			}

		}
	}

	public void deleteVoiceFile()
	{
		// Only the MP3 is removed; the raw file stays until the next recording overwrites it.
		if (!isRecording)
		{
			File mp3File = new File(this.mp3FilePath);
			if (mp3File.exists())
				mp3File.delete();
		}
	}

	public String getMp3FilePath()
	{
		return mp3FilePath;
	}

	public void close()
	{
		if (audioRecord != null)
		{
			// Clearing the field makes the next startRecording go through initRecord again.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 录音
	 * 
	 */
	class CollectAudioRunnable implements Runnable
	{
		@Override
		public void run()
		{
			DataOutputStream output = null;
			try
			{
				// FileOutputStream truncates the raw file, so each recording replaces the one
				// before it.
				output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFilePath)));
				short[] buffer16Bit = new short[bufferSizeInBytes];
				while (true)
				{
					if (!isRecording)
						break;
					// read returns the number of shorts filled, which can be fewer than requested;
					// only that many are written and measured.
					int shortsNum = audioRecord.read(buffer16Bit, 0, bufferSizeInBytes);
					for (int i = 0; i < shortsNum; i++)
						output.writeShort(buffer16Bit[i]);
					countVoiceVolume(buffer16Bit, shortsNum);
					mHandler.sendEmptyMessage(1);
				}
			}
			catch (Exception e)
			{
				// 出错时停止采集，输出流在finally中关闭
				isRecording = false;
				sendErrorMsg("录音出错,请重新录音");
			}
			finally
			{
				if (null != output)
				{
					// The nested finally makes close run even when flush throws.
					try
					{
						output.flush();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							output.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public interface VoieceRecordState
	{
		public void startRecording();

		public void voieceRecording(double volume);

		public void stopRecording();

		public void stopConvertFile();

		public void errorRecord(String errorMessage);
	}
}
