/*
 * Checks that userNamePasswordBase64 returns a whole Basic Authorization value: scheme plus Base64
 * of name:password.
 */
package com.ixlavex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64EncoderTest
{
	@Test
	public void basicAuthorizationValue()
	{
		assertEquals("Basic QWxhZGRpbjpvcGVuIHNlc2FtZQ==", Base64Encoder.userNamePasswordBase64("Aladdin", "open sesame"));
	}
}
