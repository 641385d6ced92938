/*
 * Manages a camera's two-way audio. Received audio plays through an AudioTrack, driven by a
 * runnable on its own thread, and talk records the microphone and sends it to the camera. Playback
 * is shared by named contexts: the first context starts the thread and the last one to leave
 * interrupts it. Each written chunk is measured, then squelch sets the track volume and the alarm
 * check may fire a camera alert.
 */
package com.ixlavex.audio;

import static com.ixlavex.mylivecams.IPCameraApplication.debugLog;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.widget.Toast;

import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.utils.IPCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AudioStreamer implements AudioStreamerInterface {

	IPCamera camera;

	/**
	 * Holds the labels of callers that want playback and also serves as the lock for start and
	 * stop. Each label is held at most once.
	 */
	private ArrayList<String> audioContexts;

	private AmplitudeDetector amplitude;

	private final String TAG = "AudioStreamer";
	
	private volatile AudioTrack audioTrack;
	private Timer demoTimer;
	
	private long minSecondsBetweenAlerts;
	
	/**
	 * Holds the time of the last alert, or null if none has fired since construction or
	 * closeAudioTrack.
	 */
	private Date lastAlertTime;
	
	public AudioStreamer(IPCamera cam) {
		super();		
		audioContexts = new ArrayList<String>();
		audioTrack = null;
		demoTimer = null;
		lastAlertTime = null;
		minSecondsBetweenAlerts = 10;
		playbackThread = null;
		camera = cam;
		amplitude = new AmplitudeDetector(camera);
	}

	private Runnable playback;
	private Thread playbackThread = null;

	public void setPlaybackClass(Runnable playbackRunnable) {
		playback = playbackRunnable;
	}
	
	private void dumpContexts(String title) {
		debugLog(TAG,title+" - audio contexts for "+this.camera.getLabel());
		for (String context : audioContexts) {
			debugLog(TAG,context);
		}
	}

	public void setMinSecondsBetweenAlerts(long min) {
		minSecondsBetweenAlerts = min;
	}
	public long getMinSecondsBetweenAlerts() {
		return minSecondsBetweenAlerts;
	}
	
	public boolean alarmIsActive() {
		return amplitude.alarm();
	}
	public boolean squelchIsActive() {
		return amplitude.squelch();
	}
	public double getVolume() {
		return amplitude.getCurrentVolume();
	}

	@Override
	public void startPlayback(final String contextLabel) {
		synchronized (audioContexts) {
			dumpContexts("startPlayback");
			if (!audioContexts.contains(contextLabel)) {
				audioContexts.add(contextLabel);
				// Only the first context starts the thread, and later ones join it. In the free
				// edition a one-minute timer removes this first label, which ends playback only if
				// no other context is left.
				if (audioContexts.size() == 1) {
					if (IPCameraApplication.isFreeVersion()) {
						demoTimer = new Timer();
						demoTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								stopPlayback(contextLabel);
							}
						}, 60000L);
						final Toast audioDemoToast = Toast
								.makeText(
										IPCameraApplication.getInstance()
										.getApplicationContext(),
										"1 minute audio demo.\nPlease purchase myLiveCams to unlock audio.",
										Toast.LENGTH_LONG);
						IPCameraApplication.showToastWithGravity(audioDemoToast,
								Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					}			
					// Runs the runnable given to setPlaybackClass. Stopping only interrupts this
					// thread and does not wait for it.
					playbackThread = new Thread(playback);
					playbackThread.setName("Audio (base) - "+camera.getLabel());
					playbackThread.start();
				} else {
					debugLog(TAG,"Number of audio contexts: " + audioContexts.size());
				}
			}
		}
	}

	@Override
	public void stopPlayback(final String contextLabel) {
		synchronized (audioContexts) {
			dumpContexts("stopPlayback");
			if (audioContexts.contains(contextLabel)) {
				audioContexts.remove(contextLabel);
				// Playback stops only when the last context is removed. The demo timer is
				// cancelled so it cannot fire later, and the thread is interrupted.
				if (audioContexts.size() == 0) {
					if (playbackThread != null) {
						try {							
							if (demoTimer != null) {
								demoTimer.cancel();
								demoTimer.purge();
							}
							
						} catch (NullPointerException npe) {}
						
						playbackThread.interrupt();
						debugLog(TAG,"Audio thread is now done");
					}
					playbackThread = null;
				}
			}
		}
	}

	private Thread recordT;

	@Override
	public void startTalk() {
		// Each call starts a new recording thread and replaces the reference, so stopTalk
		// interrupts and waits for the latest thread only.
		recordT = new Thread(new RecordAudioThread());
		recordT.setName("RecordAudioThread - "+camera.getLabel());
		recordT.start();
	}

	@Override
	public void stopTalk() {
		if (recordT != null) {
			recordT.interrupt();
			try {
				debugLog(TAG, "Waiting for audio record thread to die");
				recordT.join();

			} catch (InterruptedException e) {}
			debugLog(TAG, "Audio record thread is now done");
		}
		recordT = null;
	}

	private class RecordAudioThread implements Runnable {

		@Override
		public void run() {
			int samplingRate = getRecordingSampleRate();
			int channel = getRecordingChannels();
			int audioFormat = getRecordingAudioFormat();
			int bufferSize = getRecordingBufferSize();

			// The size is raised to the platform minimum if it is smaller. It is used both as the
			// AudioRecord byte size and as the number of shorts per read.
			int recordMinSize = AudioRecord.getMinBufferSize(samplingRate,
					channel, audioFormat);

			if (recordMinSize > bufferSize) {
				bufferSize = recordMinSize;
			}
			AudioRecord mic = new AudioRecord(
					MediaRecorder.AudioSource.MIC, samplingRate,
					channel, audioFormat, bufferSize);

			short[] dataToTransmit = new short[bufferSize];
			camera.connectAudioOutput();

			// Mute playback while talking
			if (audioTrack != null) {
				audioTrack.setStereoVolume(0f, 0f);
			}

			mic.startRecording();

			// Records until interrupted. Each read passes its sample count to the camera with the
			// buffer, and the log counts two bytes per sample.
			while (!Thread.interrupted()) {
				int shortsRead = mic.read(dataToTransmit, 0, bufferSize);
				debugLog("AudioRecorder", "Recorded " + (shortsRead*2) + " bytes");
				camera.transmitAudio(dataToTransmit, shortsRead);
			}
			mic.stop();

			if (audioTrack != null)
				audioTrack.setStereoVolume(1f, 1f);
			mic.release();
			camera.disconnectAudioOutput();
		}
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	public void setAudioTrack(AudioTrack audioTrack) {
		this.audioTrack = audioTrack;
	}

	public void playAudioTrack() {
		try {
			audioTrack.play();
		} catch (Exception e) {
			// Playback errors are ignored.
		}
	}

	private void handleSquelch() {
		float volume = 0f;
		// While talk is active, playback stays muted. Otherwise the volume is full unless squelch
		// is on and the current volume is under the camera's squelch level, for example an RMS of
		// 150 against a level of 200 gives 0.
		if (recordT != null) {
			// We are recording, so keep playback muted.
			audioTrack.setStereoVolume(0f, 0f);
		} else if (!camera.isSquelchEnabled()) {
			// Squelch disabled so obviously listen
			volume = 1f;
			audioTrack.setStereoVolume(volume, volume);
		} else {
			
			// Squelch enabled so volume is determined by whether we are squelching
			if (amplitude.squelch()) {
				volume = 0;
			} else {
				// we might have some volume
				volume = 1f;
			}
			audioTrack.setStereoVolume(volume, volume);
		}
	}
	
	private void handleAlarm() {
		if (camera.isAudioAlertEnabled() && amplitude.alarm()) {
			boolean triggerAlarm = false;
			Date now = new Date();
			// Alerts are spaced in whole seconds and need strictly more than the minimum. With the
			// default of 10, an alarm 10.9 s after the last one truncates to 10 and is skipped,
			// while one at 11 s fires.
			if (lastAlertTime != null) {
				// check to see if it is time for another alert.
				long seconds = (now.getTime() - lastAlertTime.getTime()) / 1000;
				if (seconds > minSecondsBetweenAlerts) {
					triggerAlarm = true;
				}
			} else {
				triggerAlarm = true;
			}
			
			if (triggerAlarm) {
				debugLog(TAG, "Audio alarm triggered");
				lastAlertTime = now;
				camera.triggerAudioAlert();
			}
		}
	}
	
	public void writeAudioTrack(byte[] audioData, int offsetInBytes,
			int sizeInBytes) {
		try {
			// Bytes are read as 16-bit little-endian samples, and an odd trailing byte is dropped.
			// Measuring comes after writing, so squelch and alarm act on the chunk just queued.
			short[] audioAsShorts = new short[sizeInBytes / 2];
			// need 16-bit signed little-endian audio data
			ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN)
			.asShortBuffer().get(audioAsShorts);

			audioTrack.write(audioAsShorts, 0,
					sizeInBytes / 2);

			amplitude.processData(audioAsShorts);

			handleSquelch();
			handleAlarm();
			
		} catch (Exception e) {
			// Playback errors are ignored.
		}
	}

	public void writeAudioTrack(short[] audioData, int offsetInShorts,
			int sizeInShorts) {
		try {
			audioTrack.write(audioData, offsetInShorts, sizeInShorts);
			amplitude.processData(audioData);

			handleSquelch();
			handleAlarm();
		} catch (Exception e) {
			// Playback errors are ignored.
		}
	}

	public void closeAudioTrack() {
		if (audioTrack != null) {
			synchronized (this) {
				try {
					audioTrack.pause();
					audioTrack.flush();
					audioTrack = null;
				} catch (Exception e) {
					// Errors while closing are ignored.
				}
			}
		}
		// Clearing the alert time lets the first alarm after reopening fire at once.
		lastAlertTime = null;
	}

	public int getRecordingSampleRate() {
		return 8000;
	};

	public int getRecordingAudioFormat() {
		return AudioFormat.ENCODING_PCM_16BIT;
	}

	public int getRecordingChannels() {
		return AudioFormat.CHANNEL_IN_DEFAULT;
	}

	public int getRecordingBufferSize() {
		// By default this returns the platform minimum for 8 kHz 16-bit input on the default
		// channel. The recording thread's size check then changes nothing unless a subclass
		// overrides these values.
		return AudioRecord.getMinBufferSize(getRecordingSampleRate(),
				getRecordingChannels(), getRecordingAudioFormat());
	}

}
