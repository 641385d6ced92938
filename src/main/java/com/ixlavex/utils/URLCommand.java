/*
 * Stores a request command string with an optional body, where a non-null body makes isHttpPost
 * true and sets the GET flag false.
 */
package com.ixlavex.utils;

public class URLCommand 
{
	private String _cmd = null;
	private String _postbody = null;
	private boolean _useGet = true;

	public URLCommand(String cmd)
	{
		_cmd = cmd;
		_postbody = null;
	}
	
	public URLCommand(String cmd, String postbody)
	{
		_cmd = cmd;
		setPostBody(postbody);
	}
	
	public boolean isHttpPost()
	{
		return (_postbody != null);
	}
	
	public String getCmd()
	{
		return _cmd;
	}
	
	public String getPostBody()
	{
		return _postbody;
	}
	
	public void setCmd(String cmd)
	{
		_cmd = cmd;
	}
	
	public void setPostBody(String postbody)
	{
		_postbody = postbody;
		// A later setPostBody resets this flag, so setUseGetRequestWithBody must be called after
		// setting the body to keep it true.
		_useGet = (_postbody == null);
	}
	
	public boolean getUseGetRequestWithBody()
	{
		return _useGet;
	}
	
	public void setUseGetRequestWithBody()
	{
		_useGet = true;
	}
	
}
