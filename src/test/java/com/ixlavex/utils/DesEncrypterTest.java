package com.ixlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class DesEncrypterTest
{
	@Test
	public void decryptsWhatItEncrypts() throws IOException
	{
		DesEncrypter des = new DesEncrypter();
		String json = "[[{\"label\":\"Caméra 1\"}],[]]";
		assertEquals(json, des.decrypt("secret", des.encrypt("secret", json)));
	}

	@Test
	public void plainOrEmptyFileFailsWithIOException()
	{
		// 16 plain bytes pass the block length check; an empty file decrypts to nothing on the JVM
		for (byte[] data : new byte[][] { "[[],[]]  [[],[]]".getBytes(), new byte[0] })
		{
			try
			{
				new DesEncrypter().decrypt("secret", data);
				fail();
			}
			catch (IOException e)
			{
			}
		}
	}
}
