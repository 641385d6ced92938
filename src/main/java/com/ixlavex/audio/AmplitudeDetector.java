/*
 * Measures the loudness of each incoming 16-bit PCM buffer as a root-mean-square value. It keeps
 * that value as the current volume and logs it with a timestamp in a rolling sample collection.
 * The alarm and squelch checks compare only this latest volume with thresholds read from the
 * camera on each call.
 */
package com.ixlavex.audio;

import com.ixlavex.utils.IPCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class AmplitudeDetector {
	private final static String TAG = "AmplitudeDetector";
    private static final boolean DEBUG = false;
    private double currentVolume;
	private IPCamera cam;
	
	AmplitudeSampleCollection amplitudes;
	
	public AmplitudeDetector(IPCamera camera) {
		this.cam = camera;
		this.currentVolume = 0.0;
		
		this.amplitudes = new AmplitudeSampleCollection();
	}

	public double getCurrentVolume() {
		return this.currentVolume;
	}
    
    public void processData(byte[] buffer) {
    	this.currentVolume = rootMeanSquared(buffer);
    	this.amplitudes.addSample(new Date(), this.currentVolume);
    }
    public void processData(short[] buffer) {
        this.currentVolume = rootMeanSquared(buffer);
        this.amplitudes.addSample(new Date(), this.currentVolume);
    }
    
    public boolean alarm() {
    	boolean heard = false;
    	
    	double alertLevel = this.cam.getAudioAlertLevel();
    	// An alert level of zero or less disables the alarm, because this check can then never
    	// pass.
    	if (this.currentVolume > alertLevel && alertLevel > 0) {
    		heard = true;
    	}
    	
    	return heard;
    }
    
    // return whether or not we should mute the audio
    public boolean squelch() {
    	boolean squelch = false;
    	
    	double squelchLevel = this.cam.getSquelch();
    	if (this.currentVolume < squelchLevel) {
    		squelch = true;
    	}
    	
    	return squelch;
    }
    
    public double rootMeanSquared(byte[] byteBuffer) {
    	// Halving drops an odd trailing byte, so 5 bytes give 2 samples.
    	short[] buffer = new short[byteBuffer.length / 2];
    	// need 16-bit signed little-endian audio data
    	ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
    	return rootMeanSquared(buffer);
    }
    public double rootMeanSquared(short[] buffer) {
    	double ms = 0;
        for (int i = 0; i < buffer.length; i++)
        {
            ms += (buffer[i] * buffer[i]);
        }
        // An empty buffer makes this 0/0, so the result is NaN. Squares of 16-bit samples fit in
        // an int. For example, samples {3, -4} give (9 + 16) / 2 = 12.5, and the result is about
        // 3.54.
        ms /= buffer.length;
        return Math.sqrt(ms);
    }
}
