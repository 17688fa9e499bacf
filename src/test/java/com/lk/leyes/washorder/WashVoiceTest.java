/*
 * Tests the voice note on a picked-up wash order in LeyOrderDetailActivity by driving its record
 * and play buttons with touches, under a fake microphone and mounted card set up before each test.
 * pickedUpOrder must run first: it logs in, books and advances the order on the replacement server
 * and sets note, the file path that the checks read and cleanUp deletes. detail opens a screen and
 * keeps its controller in shown; the MediaPlayer create listener fills players, which waitPlaying
 * reads.
 */
package com.lk.leyes.washorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.core.module.http.CoreHttpAsync;
import com.core.module.http.CsiiHttp;
import com.core.module.voice.AlertVoiceDialog;
import com.lk.leyes.AppTestBase;
import com.lk.leyes.R;
import com.lk.leyes.activity.LeyOrderDetailActivity;
import com.lk.leyes.widget.ProgressUploadDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 16: a voice note on a picked-up wash order, recorded, sent, then played from the detail. */
public class WashVoiceTest extends AppTestBase {

	/**
	 * Shadows of all media players created during the test, in creation order; waitPlaying checks
	 * only the last one.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Null when a test never calls pickedUpOrder, so cleanUp then has no note to delete.
	 */
	private String note;

	@Before
	public void microphoneAndCard() {
		// The recorder writes under /sdcard, so the card must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a microphone hearing a 440 Hz tone, giving 8000 samples a second as they come
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				// Each read blocks 50 ms and gives at most 400 samples, which is 50 ms of sound at
				// 8000 a second, so recording runs with the wall clock, as hold assumes.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return 0;
				}
				int n = Math.min(size, 400);
				for (int i = 0; i < n; i++) {
					// The phase restarts at each read, yet stays continuous: 400 samples hold 440
					// * 400 / 8000 = 22 whole cycles.
					buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
				}
				return n;
			}
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void cleanUp() {
		// Static hooks outlive the test, so they are cleared before the next one.
		ShadowAudioRecord.clearSource();
		ShadowMediaPlayer.setCreateListener(null);
		if (note != null) {
			new File(note).delete();
		}
		WashOrderTest.deleteTree(new File("/sdcard/voicedata"));
		// A directory is only deleted when empty, so this works only after the note file itself is
		// gone.
		new File("/sdcard/liankun/voice").delete();
	}

	/** The last detail shown, to leave it as the system does. */
	static ActivityController<LeyOrderDetailActivity> shown;

	/**
	 * Opens the detail for an order by its server id and waits until the screen shows the order
	 * number; the controller goes to shown so a test can pause, stop and destroy the screen.
	 */
	static Activity detail(String num) {
		Intent i = new Intent(app(), LeyOrderDetailActivity.class);
		i.putExtra("To_Frag", 1);
		i.putExtra("washorderId", server.orderInfo(num).getString("id"));
		i.putExtra("pushmsg", "");
		shown = Robolectric.buildActivity(LeyOrderDetailActivity.class, i).setup();
		Activity det = shown.get();
		waitUntil("detail", () -> text(det.getWindow().getDecorView(), R.id.tv_ordernum).contains(num));
		return det;
	}

	static void touch(View v, int action, float y) {
		// Down time and event time are both now; x is fixed at 20, and only y matters for the
		// record button's slide.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Lets the looper run what the touch posted.
		pass(10);
	}

	/** Keeps the finger down for this long, as the clock on the wall runs. */
	static void hold(long millis) {
		// The wall clock, not the looper clock, since the fake microphone delivers sound in real
		// time.
		long end = System.currentTimeMillis() + millis;
		waitUntil("holding", () -> System.currentTimeMillis() > end);
	}

	String pickedUpOrder(String phone) {
		login(phone);
		String num = WashOrderTest.book(phone);
		server.advanceWashOrder(num);
		// For example, order number N gives /sdcard/liankun/voice/N.mp3.
		note = "/sdcard/liankun/voice/" + num + ".mp3";
		return num;
	}

	/** Lets the note play to its end, until the button shows play again. */
	static void playedOut(View play) {
		waitUntil("played out", () -> {
			// Each round moves the looper clock 300 ms, so a note of 1500 ms ends within a few
			// rounds.
			pass(300);
			return shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.ic_order_play;
		});
	}

	void waitPlaying(String path) {
		waitUntil("playing " + path, () -> !players.isEmpty()
				&& players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(path).equals(players.get(players.size() - 1).getDataSource()));
	}

	@Test
	public void recordSendAndPlayNote() throws Exception {
		String num = pickedUpOrder("13970000011");
		// Gives the note a length of 1500 ms so the shadow player can prepare and play it to its
		// end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(1500, 0));
		Activity det = detail(num);
		Button rec = det.findViewById(R.id.btn_record);
		assertEquals("按住 说话", rec.getText().toString());

		touch(rec, MotionEvent.ACTION_DOWN, 30);
		assertEquals("松开 结束", rec.getText().toString());
		hold(1400);
		touch(rec, MotionEvent.ACTION_UP, 30);
		waitUntil("play / cancel / send", () -> lastDialog() instanceof AlertVoiceDialog && lastDialog().isShowing());
		byte[] mp3 = Files.readAllBytes(new File(note).toPath());
		assertTrue(mp3.length > 1000);
		// An MP3 begins either with a frame sync (all of the first byte and the top three bits of
		// the second set) or with an ID3 tag.
		assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3, "ISO-8859-1").equals("ID3"));

		AlertVoiceDialog choice = (AlertVoiceDialog) lastDialog();
		choice.findViewById(R.id.btn_play).performClick();
		waitPlaying(note);

		choice.findViewById(R.id.btn_send).performClick();
		ProgressUploadDialog upload = (ProgressUploadDialog) lastDialog();
		waitUntil("uploaded", () -> "文件上传成功".equals(lastToast()));
		assertFalse(upload.isShowing());
		assertEquals("上传完成,服务器正在处理", text(upload.getWindow().getDecorView(), R.id.tv_progress));
		String url = server.orderInfo(num).getString("videoUrl");
		// The server must hold exactly the recorded bytes.
		assertArrayEquals(mp3, server.file(url));
		assertEquals(View.VISIBLE, det.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.GONE, det.findViewById(R.id.tv_play).getVisibility());
		// Once a note is sent, touching record no longer starts a recording: the label stays.
		touch(rec, MotionEvent.ACTION_DOWN, 30);
		assertEquals("按住 说话", rec.getText().toString());
		touch(rec, MotionEvent.ACTION_UP, 30);

		// on a phone without the file: the detail offers play, which downloads the note first
		new File(note).delete();
		Activity again = detail(num);
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_play).getVisibility());
		touch(again.findViewById(R.id.btn_play), MotionEvent.ACTION_DOWN, 10);
		waitPlaying(note);
		assertArrayEquals(mp3, Files.readAllBytes(new File(note).toPath()));

		// each play button hears the end of its own playing, whichever was pressed in between
		View a = again.findViewById(R.id.btn_play);
		// Two detail screens of the same order, each with its own play button.
		View b = det.findViewById(R.id.btn_play);
		playedOut(a);
		touch(b, MotionEvent.ACTION_DOWN, 10);
		playedOut(b);
		touch(a, MotionEvent.ACTION_DOWN, 10);
		playedOut(a);
	}

	@Test
	public void leavingWhileTheNoteOpensCrashesNothing() throws Exception {
		String num = pickedUpOrder("13970000013");
		new File(note).getParentFile().mkdirs();
		// Only the ID3 marker makes the file pass as a note; its length comes from the media info
		// provider below.
		Files.write(new File(note).toPath(), "ID3 a note".getBytes("ISO-8859-1"));
		JSONObject p = new JSONObject();
		p.put("orderNum", num);
		boolean[] sent = new boolean[1];
		CsiiHttp.uploadFiles("syncUploadVideoFile", new File[] { new File(note) }, p, new CoreHttpAsync.OnUploadListener() {
			@Override public void onSuccess(JSONObject r) { sent[0] = true; }

			@Override public void onError(String desc) { }

			@Override public void progress(long uploaded, long total) { }
		});
		waitUntil("note sent", () -> sent[0]);
		// the phone is still opening the note when the screen is left
		CountDownLatch left = new CountDownLatch(1);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				// Blocks preparation of the player until the screen is gone, or for at most 5 s.
				left.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return new ShadowMediaPlayer.MediaInfo(1500, 0);
		});
		Activity det = detail(num);
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected; the previous handler comes back in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			touch(det.findViewById(R.id.btn_play), MotionEvent.ACTION_DOWN, 10);
			shown.pause().stop().destroy();
			left.countDown();
			// Gives the released preparation time to finish and crash, if it would.
			hold(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void shortOrSlidAwayRecordingIsNotKept() {
		String num = pickedUpOrder("13970000012");
		Activity det = detail(num);
		Button rec = det.findViewById(R.id.btn_record);

		touch(rec, MotionEvent.ACTION_DOWN, 30);
		// Up right after down is too short a recording and gives a toast.
		touch(rec, MotionEvent.ACTION_UP, 30);
		assertEquals("您的录音时间太短,请重新录音", lastToast());
		hold(200);

		// a small move keeps the recording; sliding 60 px up cancels it
		touch(rec, MotionEvent.ACTION_DOWN, 100);
		// Moving down 10 px from y 100 keeps recording; moving to y 40, 60 px above the start,
		// switches to cancel.
		touch(rec, MotionEvent.ACTION_MOVE, 110);
		assertEquals("松开 结束", rec.getText().toString());
		touch(rec, MotionEvent.ACTION_MOVE, 40);
		assertEquals("松开手指 取消", rec.getText().toString());
		hold(1400);
		touch(rec, MotionEvent.ACTION_UP, 40);
		hold(300);
		assertFalse(lastDialog() instanceof AlertVoiceDialog);
		assertFalse(lastDialog().isShowing());
		assertEquals("按住 说话", rec.getText().toString());
		assertFalse(new File(note).exists());
		// No upload happened, so the server still has an empty videoUrl.
		assertEquals("", server.orderInfo(num).getString("videoUrl"));
	}
}
