/*
 * Turns a press-and-hold Button into a voice recorder that records while held, lets the user
 * preview the clip and uploads it against an order number. A touch down starts a VoiceAudioRecord
 * that is given this button, which implements its state interface, and the public startRecording,
 * voieceRecording, stopRecording and stopConvertFile steps move the UI along as recording goes on.
 * The shared buttonState is set by finger moves and read when recording stops, to either delete or
 * convert the clip. After conversion a choice dialog plays, discards or sends the file, and a
 * successful upload disables the button.
 */
package com.core.module.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.core.module.utils.ToastUtils;
import com.lk.leyes.R;
import com.lk.leyes.widget.ProgressUploadDialog;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 录音按钮
 */
public class VoiceRecordButton extends Button implements VoiceAudioRecord.VoieceRecordState {

	// 上下文
	private Context mContext;
	// 资源
	private Resources mResources;
	// 录音对话框对象
	private ProgressVoiceDialog mVoiceDialog;
	// 录音对象
	private VoiceAudioRecord mAudioRecord;
	// 录音播放器
	private VoiceMediaPlayer mediaPlayer;
	// 是否能点击
	private boolean isClickAble;
	//录音结束后  选择对话框
	private AlertVoiceDialog mSelectVoiceDialog;
	//上传成功监听
	private RecordButtonListener mRecordButtonListener;
	//当前按钮的状态
	private VoiceButtonState buttonState;

	/**
	 * Holds the start time in milliseconds after startRecording, then is overwritten by
	 * stopRecording with the elapsed duration.
	 */
	private long recordTime;

	// where the finger went down; ACTION_MOVE measures the slide from here
	private float y;
	
	// 提交给后台的订单号
	private String orderNumber;

	public VoiceRecordButton(Context context) {
		super(context);
		init(context);
	}

	public VoiceRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param mContext
	 */
	private void init(Context mContext) {
		this.mContext = mContext;
		this.mResources = mContext.getResources();
		// 初始化
		switchUI(VoiceButtonState.DOWN_SPEECH);
	}

	/**
	 * 更换布局
	 * 
	 * @param state
	 *            当前状态
	 */
	private void switchUI(VoiceButtonState state) {
		// Created lazily because init calls switchUI from the constructor, and every state reuses
		// this one dialog.
		if (mVoiceDialog == null) {
			mVoiceDialog = new ProgressVoiceDialog(mContext);
		}
		switch (state) {
		case DOWN_SPEECH:
			isClickAble = true;
			mVoiceDialog.dismiss();
			setText(mResources.getString(R.string.btn_holdspeak));
			break;
		case RELEASE_OVER_RECORD:
			mVoiceDialog.setRecordView();
			mVoiceDialog.show();
			setText(mResources.getString(R.string.btn_releaseover));
			break;
		case RELEASE_CANCEL_RECORD:
			mVoiceDialog.setCancelRecordView();
			mVoiceDialog.show();
			setText(mResources.getString(R.string.btn_releasecancel));
			break;
		// Disabling also greys the button and releases the recorder and player through close, and
		// it stays disabled until setClickAble(true).
		case NOT_TO_CLICK:
			isClickAble = false;
			mVoiceDialog.dismiss();
			setBackgroundColor(Color.GRAY);
			setText(mResources.getString(R.string.btn_holdspeak));
			close();
			break;
		default:
			break;
		}
		// stopRecording, voieceRecording and recoveryRecord branch on this stored state.
		buttonState = state;
	}
	
	/**
	 * 是否点击下(录音按钮是否有效)
	 * @param isClickAble  true 有效 ,false 无效
	 */
	public void setClickAble(boolean isClickAble) {
		if (isClickAble) {
			switchUI(VoiceButtonState.DOWN_SPEECH);
		}else {
			switchUI(VoiceButtonState.NOT_TO_CLICK);
		}
	}

	/**
	 * 声音改变
	 * 
	 * @param db
	 *            当前分贝数
	 */
	public void changeVolume(double db) {
		// Maps decibels to one of five images, so 62 dB shows volume3; the exact values 40, 55, 70
		// and 85, and anything from 100 up, match no branch and leave the image unchanged.
		if (db < 40) {
			mVoiceDialog.setVolumeImage(R.drawable.volume1);
		} else if (db > 40 && db < 55) {
			mVoiceDialog.setVolumeImage(R.drawable.volume2);
		} else if (db > 55 && db < 70) {
			mVoiceDialog.setVolumeImage(R.drawable.volume3);
		} else if (db > 70 && db < 85) {
			mVoiceDialog.setVolumeImage(R.drawable.volume4);
		} else if (db > 85 && db < 100) {
			mVoiceDialog.setVolumeImage(R.drawable.volume5);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean  flag;
		// 如果是不能点击的
		if (!isClickAble) {
			// While disabled, ordinary Button touch handling applies and no recording starts.
			flag = super.onTouchEvent(event);
		} else {
			flag = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the gesture, so the move and up events
				// still reach this button during the hold.
				getParent().requestDisallowInterceptTouchEvent(true);
				// One recorder is created on the first press and reused by later presses.
				if (mAudioRecord == null) {
					mAudioRecord = new VoiceAudioRecord(this);
				}
				mAudioRecord.startRecording();
				y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				mAudioRecord.stopRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive value means the finger slid up. With a press at y=200, moving to 140
				// gives 60 and cancels, moving to 290 gives -90 and cancels, and moving to 180
				// gives 20 and keeps recording.
				float disY = y - event.getY();
				if (disY > 50 || disY < -80) {
					// 取消录音
					switchUI(VoiceButtonState.RELEASE_CANCEL_RECORD);
				} else {
					// 否则松开完成录音
					switchUI(VoiceButtonState.RELEASE_OVER_RECORD);
				}
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 显示录音选择对话框
	 */
	private void showSelectDialog(){
		// The dialog and its listeners are built once, and they read mediaPlayer and mAudioRecord
		// only at click time; stopConvertFile sets mediaPlayer before calling this.
		if (mSelectVoiceDialog == null) {
			mSelectVoiceDialog = new AlertVoiceDialog(mContext);
			// 设置选择
			mSelectVoiceDialog.setCancelOnClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectVoiceDialog.dismiss();
					// 释放播放音频
					mediaPlayer.stopPlaying();
					// 更新状态情况
					switchUI(VoiceButtonState.DOWN_SPEECH);
				}
			});
			mSelectVoiceDialog.setPlayClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mediaPlayer.startPlaying(mAudioRecord.getMp3FilePath());
				}
			});
			mSelectVoiceDialog.setSendOnClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectVoiceDialog.dismiss();
					// 释放播放音频
					mediaPlayer.stopPlaying();
					// 上传录音
					trs_uploadService();
				}
			});
		}
		mSelectVoiceDialog.show();
		
	}
	/**
	 * 设置订单号
	 * @param orderNumber
	 */
	public void setOrderNumber(String orderNumber){
		this.orderNumber = orderNumber;
	}

	/**
	 * 上传转换的的文件
	 */
	private void trs_uploadService() {
		// Uploading needs an order number from setOrderNumber; without one it only shows a toast.
		if (StringUtils.isEmpty(orderNumber)) {
			ToastUtils.showToast(getContext(), "未绑定订单号");
			return;
		}
		if (dialogUpl == null) {
			dialogUpl = new ProgressUploadDialog(mContext);
		}
		dialogUpl.setTitle("文件上传");
		dialogUpl.setProgress("文件上传中,请稍候");
		dialogUpl.show();
		// 参数
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("orderNum", orderNumber);
		// Uploads the converted MP3 at the path the recorder reports.
		File list[] = {new File(mAudioRecord.getMp3FilePath())};
		// 上传文件
		CsiiHttp.uploadFiles("syncUploadVideoFile", list, jsonObject,new CoreHttpAsync.OnUploadListener() {
			@Override
			public void progress(long writtenFileLenth,long fileLength) {
				// For example, 512 of 2048 bytes written gives 25 percent.
				int progress = (int) (100 * ((float) writtenFileLenth / fileLength));
				dialogUpl.setProgress("文件上传中..." + progress + "%");
				if (progress == 100) {
					dialogUpl.setProgress("上传完成,服务器正在处理");
				}
			}

			@Override
			public void onSuccess(JSONObject Json) {
				dialogUpl.dismiss();
				ToastUtils.showToast(mContext, "文件上传成功");
				// After a successful upload the button is disabled, so no second clip can be
				// recorded.
				switchUI(VoiceButtonState.NOT_TO_CLICK);
				if (mRecordButtonListener != null) {//监听上传成功
					mRecordButtonListener.recordUploadSuccess();
				}
			}

			@Override
			public void onError(String msg) {
				// On failure the button stays in its idle state, so the user can record again.
				dialogUpl.dismiss();
				ToastUtils.showToast(mContext, "你的网络好像出问题了,请查看一下");
			}
		});
	}
	
	private ProgressUploadDialog dialogUpl;
	/** 
	 * 关闭录音和播放相关资源
	 */
	public void close(){
		if (mAudioRecord != null) {
			mAudioRecord.close();
		}
		if (mediaPlayer != null) {
			mediaPlayer.close();
		}
	}
	/**
	 * 设置录音上传成功监听
	 * <br/>不再使用此录音按钮时,调用{@link #close()},以关闭所有资源
	 * @param mRecordButtonListener
	 */
	public void setRecordButtonListener(RecordButtonListener mRecordButtonListener) {
		this.mRecordButtonListener = mRecordButtonListener;
	}
	// 转化成文件的路径
	private String converFilePath;
	//开始录音
	public void startRecording() {
		recordTime = System.currentTimeMillis();
		// 开始录音
		switchUI(VoiceButtonState.RELEASE_OVER_RECORD);
	}
	
	public void setConverFilePath(String converFilePath) {
		this.converFilePath = converFilePath;
	}
	// 录音停止执行
	public void stopRecording() {
		// Turns the start timestamp into a duration, so a start at 10000 and a stop at 10900 gives
		// 900, which is under 1100 and rejected as too short.
		recordTime =System.currentTimeMillis() - recordTime;
		if (recordTime < 1100) {
			ToastUtils.showToast(getContext(), "您的录音时间太短,请重新录音");
			switchUI(VoiceButtonState.DOWN_SPEECH);
		}else {
			// The last move event decides the outcome; with no move, the state is still
			// RELEASE_OVER_RECORD from startRecording, so the clip is converted.
			if (buttonState == VoiceButtonState.RELEASE_CANCEL_RECORD) {//取消文件
				mAudioRecord.deleteVoiceFile();
			}else if (buttonState == VoiceButtonState.RELEASE_OVER_RECORD) {//环境正常
				if(dialogUpl == null){
					dialogUpl = new ProgressUploadDialog(mContext);
				}
				dialogUpl.setTitle("语音转码");
				dialogUpl.setProgress("正在给您的录音转码");
				dialogUpl.show();
				// Needs setConverFilePath to have been called first; stopConvertFile later
				// dismisses this progress dialog.
				mAudioRecord.convertToFile(converFilePath);
			}
		}
		// Runs on every path, hiding the recording dialog while the conversion dialog stays open.
		switchUI(VoiceButtonState.DOWN_SPEECH);
	}
	//音频数据变化
	public void voieceRecording(double db) {
		// The volume image updates only in the recording view, not in the cancel view.
		if (buttonState == VoiceButtonState.RELEASE_OVER_RECORD) {
			changeVolume(db);
		}
	}
	// 文件转换完成
	public void stopConvertFile() {
		// Relies on stopRecording having created and shown dialogUpl before conversion.
		dialogUpl.dismiss();
		if (mediaPlayer == null) {
			mediaPlayer = VoiceMediaPlayer.getInstance();
		}
		showSelectDialog();
	}
	// 错误描述
	public void errorRecord(String errorMaseg) {
		ToastUtils.showToast(mContext, errorMaseg);
	}
	/**
	 * 恢复录音按钮,
	 */
	public void recoveryRecord() {
		if (mVoiceDialog != null) {
			// Resets only the two mid-recording states, so a disabled button stays disabled.
			if (buttonState == VoiceButtonState.RELEASE_CANCEL_RECORD || buttonState == VoiceButtonState.RELEASE_OVER_RECORD) {
				switchUI(VoiceButtonState.DOWN_SPEECH);
			}
		}
	}
	
	//录音按钮状态类
	public enum VoiceButtonState {
		DOWN_SPEECH,
		
		RELEASE_OVER_RECORD,
		
		RELEASE_CANCEL_RECORD,
		
		NOT_TO_CLICK,
	}
	
	/**
	 * 录音完成上传后监听
	 */
	public interface RecordButtonListener {
		void recordUploadSuccess();
	}
	
}
