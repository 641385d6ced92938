/*
 * Immutable named preset with a number and an optional x, y, z position. The two short
 * constructors both delegate to the full one, and they differ only in whether the preset is
 * absolute.
 */
package com.ixlavex.ptzdrivers;

public class PTZPreset {

	final String _name;
	final int _number;
	final boolean _isAbsolute;
	final float _x;
	final float _y;
	final float _z;
	
	/**
	 * A preset built from only a name and a number is not absolute, and all three of its
	 * coordinates are 0.
	 */
	public PTZPreset(String name, int number) {
		this(name, number, false, 0f, 0f, 0f);
	}
	
	public PTZPreset(String name, int number, float x, float y, float z) {
		this(name, number, true, x, y, z);
	}
	
	public PTZPreset(String name, int number, boolean absolute, float x, float y, float z) {
		super();
		_name = name;
		_number = number;
		_isAbsolute = absolute;
		_x = x;
		_y = y;
		_z = z;
	}

	public String getName() {
		return _name;
	}

	public int getNumber() {
		return _number;
	}

	public boolean isAbsolute() {
		return _isAbsolute;
	}

	public float getX() {
		return _x;
	}

	public float getY() {
		return _y;
	}

	public float getZ() {
		return _z;
	}
}
