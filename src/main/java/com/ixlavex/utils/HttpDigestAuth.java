/*
 * The public method draws 8 random bytes as a 16-character hex cnonce and passes it to the
 * overload. The overload takes the first WWW-Authenticate header that begins with "Digest ",
 * parses its parameters and computes the MD5 response. The qop=auth form, with nc and cnonce, is
 * used only when the challenge's qop lists auth. Otherwise the shorter response without them is
 * built. No state is kept between calls, so the nonce count is always 00000001.
 */
package com.ixlavex.utils;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the HTTP Digest (RFC 2617, MD5) "Authorization" value answering a 401 challenge.
 */
public class HttpDigestAuth
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Reads the Digest challenge of the connection's 401 answer and returns the "Authorization"
	 * value for the same request, or null when the answer has no Digest challenge.
	 */
	public static String getDigestAuthenticationString(HttpURLConnection con, String username, String password)
	{
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		return getDigestAuthenticationString(con, username, password, toHex(bytes));
	}

	static String getDigestAuthenticationString(HttpURLConnection con, String username, String password, String cnonce)
	{
		Map<String, String> challenge = null;

		// a camera may offer several schemes, one WWW-Authenticate header each
		for (int i = 0; con.getHeaderField(i) != null; i++)
		{
			String value = con.getHeaderField(i).trim();

			// Both the header name and the "Digest " prefix (7 characters) are matched ignoring
			// case.
			if ("WWW-Authenticate".equalsIgnoreCase(con.getHeaderFieldKey(i)) && value.regionMatches(true, 0, "Digest ", 0, 7))
			{
				challenge = parseParameters(value.substring(7));
				break;
			}
		}

		// A challenge without a nonce cannot be answered, so it gives null just as no challenge
		// does.
		if (challenge == null || challenge.get("nonce") == null)
		{
			return null;
		}

		String realm = challenge.get("realm");
		String nonce = challenge.get("nonce");
		String opaque = challenge.get("opaque");
		String algorithm = challenge.get("algorithm");
		String qop = challenge.get("qop");
		boolean qopAuth = false;

		if (qop != null)
		{
			// For example, "auth,auth-int" selects auth; "auth-int" alone leaves the shorter form.
			for (String option : qop.split(","))
			{
				if (option.trim().equalsIgnoreCase("auth"))
				{
					qopAuth = true;
				}
			}
		}

		// getFile keeps the query, so "/video.cgi?res=1" is hashed and sent whole; an empty path
		// becomes "/".
		String uri = con.getURL().getFile();

		if (uri.length() == 0)
		{
			uri = "/";
		}

		String nc = "00000001";
		String ha1 = md5(username + ":" + realm + ":" + password);
		// The method comes from this connection, so it must match the request that will carry the
		// header.
		String ha2 = md5(con.getRequestMethod() + ":" + uri);
		String response = qopAuth
				? md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);

		StringBuilder auth = new StringBuilder("Digest ");
		auth.append("username=\"").append(username).append("\"");
		auth.append(", realm=\"").append(realm).append("\"");
		auth.append(", nonce=\"").append(nonce).append("\"");
		auth.append(", uri=\"").append(uri).append("\"");

		if (qopAuth)
		{
			auth.append(", qop=auth, nc=").append(nc);
			auth.append(", cnonce=\"").append(cnonce).append("\"");
		}

		auth.append(", response=\"").append(response).append("\"");

		if (opaque != null)
		{
			auth.append(", opaque=\"").append(opaque).append("\"");
		}

		if (algorithm != null)
		{
			auth.append(", algorithm=").append(algorithm);
		}

		return auth.toString();
	}

	// name=value pairs separated by commas; values may be quoted (with backslash escapes)
	private static Map<String, String> parseParameters(String text)
	{
		Map<String, String> params = new HashMap<String, String>();
		int i = 0;
		int length = text.length();

		while (i < length)
		{
			while (i < length && (text.charAt(i) == ',' || Character.isWhitespace(text.charAt(i))))
			{
				i++;
			}

			int eq = text.indexOf('=', i);

			if (eq < 0)
			{
				// Text left over without an '=' ends parsing.
				break;
			}

			String name = text.substring(i, eq).trim().toLowerCase();
			StringBuilder value = new StringBuilder();
			i = eq + 1;

			while (i < length && Character.isWhitespace(text.charAt(i)))
			{
				i++;
			}

			if (i < length && text.charAt(i) == '"')
			{
				// A backslash makes the next character literal, so "a\"b" gives a"b; a missing
				// closing quote reads to the end.
				for (i++; i < length && text.charAt(i) != '"'; i++)
				{
					if (text.charAt(i) == '\\' && i + 1 < length)
					{
						i++;
					}
					value.append(text.charAt(i));
				}
				// Steps past the closing quote.
				i++;
				params.put(name, value.toString());
			}
			else
			{
				for (; i < length && text.charAt(i) != ','; i++)
				{
					value.append(text.charAt(i));
				}
				// An unquoted value runs to the next comma and is trimmed.
				params.put(name, value.toString().trim());
			}
		}

		return params;
	}

	private static String md5(String text)
	{
		try
		{
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder();

		for (byte b : bytes)
		{
			// Each byte gives two lowercase hex digits, the form the digest strings use.
			hex.append(String.format("%02x", b & 0xff));
		}

		return hex.toString();
	}
}
