/*
 * Keeps timestamped amplitude samples in arrival order. On each add it trims the samples that are
 * more than 60 seconds older than the newest one.
 */
package com.ixlavex.audio;

import java.util.ArrayList;
import java.util.Date;

public class AmplitudeSampleCollection {
	private ArrayList<AmplitudeSample> samples;
	private int bufferLimitInSeconds;
	
	public AmplitudeSampleCollection() {
		super();
		this.samples = new ArrayList<AmplitudeSample>();
		this.bufferLimitInSeconds = 60;
	}
	
	public void addSample(Date sampleDate, Double sampleValue) {
		this.samples.add(new AmplitudeSample(sampleDate, sampleValue));
		this.removeOldSamples(sampleDate);
	}
	
	private void removeOldSamples(Date newest) {
		boolean done = false;
		while (!done) {
			// The list cannot be empty here, since the sample just added is in it and its age of
			// zero ends the loop. Ages are truncated to whole seconds, so a sample 60.9 s old
			// counts as 60 and is kept.
			AmplitudeSample sample = this.samples.get(0);
			long seconds = (newest.getTime() - sample.getDate().getTime()) / 1000;
			if (seconds > this.bufferLimitInSeconds) {
				this.samples.remove(0);
			} else {
				done = true;
			}
		}
	}
	
	public void clear() {
		this.samples.clear();
	}
}
