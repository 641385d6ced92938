package com.ixlavex.data;

/**
 * One make/model pair a camera profile supports. Two devices are equal when make and model match,
 * whatever features they list, so a device rebuilt from the saved strings finds its profile.
 */
public class CameraDevice {
	private final String make;
	private final String model;
	private final Features[] features;

	public CameraDevice(String make, String model, Features... features) {
		this.make = make;
		this.model = model;
		this.features = features;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CameraDevice)) {
			return false;
		}
		CameraDevice other = (CameraDevice) o;
		return equalOrBothNull(make, other.make) && equalOrBothNull(model, other.model);
	}

	@Override
	public int hashCode() {
		return 31 * (make == null ? 0 : make.hashCode()) + (model == null ? 0 : model.hashCode());
	}

	private static boolean equalOrBothNull(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
