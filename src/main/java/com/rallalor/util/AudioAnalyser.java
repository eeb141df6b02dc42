package com.rallalor.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the microphone while measuring and sends the handler the sound level of each buffer. */
public class AudioAnalyser {

	public static final int MESSAGE_SOUND_LEVEL = 15;
	static final int SAMPLE_RATE = 8000;

	private final Handler handler;
	/** The thread that reads the microphone, or null when not measuring. */
	private final AtomicReference<Thread> measuring = new AtomicReference<Thread>();

	public AudioAnalyser(Handler handler) {
		this.handler = handler;
	}

	public void measureStart() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				measure();
			}
		});
		// Only one reader at a time: a start while already measuring leaves the new thread
		// unstarted.
		if (measuring.compareAndSet(null, thread))
			thread.start();
	}

	public void measureStop() {
		// The loop notices this after its current read ends, then stops and releases the recorder.
		measuring.set(null);
	}

	/** Sends Messages with arg1 == 15 and obj = the level in decibels below full scale (a String, at most 0). */
	void measure() {
		// Sizes are in bytes. SAMPLE_RATE / 5 is 1600 bytes, which is 800 16-bit samples, or 100
		// ms at 8000 Hz.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5); // at least 100 ms of samples
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Two bytes per sample, so 1600 bytes give 800 shorts.
		short[] buffer = new short[bufferSize / 2];
		try {
			recorder.startRecording();
			// The loop runs only while this thread is still the registered one. After a stop and a
			// new start, the old loop exits instead of reading alongside the new one.
			while (measuring.get() == Thread.currentThread()) {
				int count = recorder.read(buffer, 0, buffer.length);
				// A read error or an empty read ends the measurement.
				if (count <= 0)
					break;
				double sum = 0;
				for (int i = 0; i < count; i++)
					sum += (double) buffer[i] * buffer[i];
				// The floor of 1 keeps log10 finite on silence, which then reads about -90.3 dB.
				double rms = Math.max(Math.sqrt(sum / count), 1);
				Message msg = handler.obtainMessage();
				msg.arg1 = MESSAGE_SOUND_LEVEL;
				// Full scale (rms 32768) gives 0, and rms 3277 gives about -20.
				msg.obj = String.valueOf(20 * Math.log10(rms / 32768.0));
				handler.sendMessage(msg);
			}
			recorder.stop();
		} catch (IllegalStateException e) {
			Log.e(Constants.LOG_TAG, "Cannot read the microphone", e);
		} finally {
			// Clears the reference only if it is still this thread, so a newer start is not wiped
			// out.
			measuring.compareAndSet(Thread.currentThread(), null);
			recorder.release();
		}
	}
}
