package com.ixlavex.utils;

/**
 * Plain holder of four strings (token, label, value and type). All four are null when built with
 * the no-argument constructor, and any of them can be changed later through its setter. Nothing is
 * validated or converted.
 */
public class CustomCameraData
{
	private String label = null;
	private String value = null;
	private String type = null;
	private String token = null;
	
	public CustomCameraData()
	{
		
	}
	public CustomCameraData(String newToken, String newLabel, String newValue, String dataType)
	{
		label = newLabel;
		value = newValue;
		type = dataType;
		token = newToken;
	}
	
	public String getLabel() { return this.label; }
	public String getToken() { return this.token; }
	public String getType() { return this.type; }
	public String getValue() { return this.value; }
	
	public void setLabel(String newValue) { this.label = newValue; }
	public void setToken(String newValue) { this.token = newValue; }
	public void setType(String newValue) { this.type = newValue; }
	public void setValue(String newValue) { this.value = newValue; }
}
