/*
 * Runs a local JDK HttpServer that answers every request with 401 and WWW-Authenticate challenges
 * picked by path. It then checks the Authorization value that HttpDigestAuth builds from the
 * failed connection. /dir/index.html offers qop and opaque, /old a bare Digest challenge, and any
 * other path Basic only, for which null is expected.
 */
package com.ixlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpDigestAuthTest
{
	/**
	 * A fixed nonce and opaque, with the fixed cnonce passed in answer, make each expected
	 * response hash a constant.
	 */
	private static final String NONCE = "dcd98b7102dd2f0e8b11d0f600bfb0c093";
	private static final String OPAQUE = "5ccc069c403ebaf9f0171e9517f40e41";
	private HttpServer server;

	@Before
	public void startServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/dir/index.html"))
				{
					// Digest first, so taking only the last header would miss it
					exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", nonce=\"" + NONCE + "\", opaque=\"" + OPAQUE + "\"");
				}
				else if (path.equals("/old"))
				{
					// Without qop the answer must take the older form, without nc or cnonce.
					exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"testrealm@host.com\", nonce=\"" + NONCE + "\"");
				}
				// Every path also gets a Basic challenge; on /basic it is the only one.
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"testrealm@host.com\"");
				byte[] body = "denied".getBytes();
				exchange.sendResponseHeaders(401, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private String answer(String path) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
		try
		{
			// getInputStream throws on the 401, but the connection still holds the response
			// headers the helper reads.
			con.getInputStream();
		}
		catch (IOException e)
		{
			// the 401, as in IPCamera.sendCommand
		}
		return HttpDigestAuth.getDigestAuthenticationString(con, "Mufasa", "Circle Of Life", "0a4f113b");
	}

	@Test
	public void answersRfc2617Example() throws IOException
	{
		// From "auth,auth-int" the answer picks auth, sent unquoted, with nc 00000001.
		assertEquals("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", nonce=\"" + NONCE + "\", uri=\"/dir/index.html\", "
				+ "qop=auth, nc=00000001, cnonce=\"0a4f113b\", response=\"6629fae49393a05397450978507c4ef1\", opaque=\"" + OPAQUE + "\"",
				answer("/dir/index.html"));
	}

	@Test
	public void answersWithoutQopOrNullWithoutDigest() throws IOException
	{
		assertEquals("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", nonce=\"" + NONCE + "\", uri=\"/old\", "
				+ "response=\"b0141ca14c448ef495908ae6359f646b\"", answer("/old"));
		// /basic offers no Digest challenge, so no answer is built.
		assertNull(answer("/basic"));
	}
}
