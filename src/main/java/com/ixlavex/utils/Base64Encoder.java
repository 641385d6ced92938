package com.ixlavex.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 helpers for HTTP Basic authentication and for URL templates.
 */
public class Base64Encoder
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** The whole Basic "Authorization" value, prefix included. */
	public static String userNamePasswordBase64(String username, String password)
	{
		return "Basic " + base64Encode(username + ":" + password);
	}

	public static String base64Encode(String text)
	{
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}
}
