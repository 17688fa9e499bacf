// Stand-in for pocketdigi's FLameUtils (a JNI wrapper of LAME, whose native library cannot be had
// here): hands on to jump3r (de.sciss:jump3r, LAME in Java) to turn the recorder's raw PCM file
// into a real MP3. The raw file is what com.core.module.voice.VoiceAudioRecord writes: signed
// 16-bit samples, high byte first (DataOutputStream.writeShort), numChannels interleaved.
package com.pocketdigi.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {

	private final int numChannels;

	private final int sampleRate;

	private final int bitRate;

	/**
	 * @param numChannels 1 mono, 2 stereo
	 * @param sampleRate  sample rate of the raw PCM in Hz
	 * @param bitRate     MP3 bit rate in kbit/s
	 */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/**
	 * Encodes the raw PCM file into an MP3 file.
	 *
	 * @return true when the MP3 was written
	 */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		AudioFormat source = new AudioFormat(sampleRate, 16, numChannels, true, true);
		LameEncoder encoder = new LameEncoder(source, bitRate,
				numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(rawPath));
			out = new BufferedOutputStream(new FileOutputStream(mp3Path));
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int frameBytes = 2 * numChannels;
			int filled = 0;
			int n;
			while ((n = in.read(pcm, filled, pcm.length - filled)) > 0) {
				filled += n;
				if (filled == pcm.length) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
					filled = 0;
				}
			}
			// Whole sample frames only; a cut-off last sample is dropped.
			filled -= filled % frameBytes;
			if (filled > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			encoder.close();
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
