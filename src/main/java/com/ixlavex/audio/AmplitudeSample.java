/*
 * Pairs a timestamp with an amplitude reading for AmplitudeSampleCollection.
 */
package com.ixlavex.audio;

import java.util.Date;

public class AmplitudeSample {
	private Date _date;
	private Double _value;
	
	public AmplitudeSample(Date sampleDate, Double sampleValue) {
		this._date = sampleDate;
		this._value = sampleValue;
	}
	
	public Date getDate() {
		return this._date;
	}
	
	public Double getValue() {
		return this._value;
	}
}
