package com.ixlavex.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based DES for the configuration file (PBEWithMD5AndDES, fixed salt and iteration count).
 */
public class DesEncrypter
{
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte)0x4d, (byte)0xa3, (byte)0x17, (byte)0xc9, (byte)0x62, (byte)0x0e, (byte)0xb5, (byte)0x38 };
	private static final int ITERATIONS = 20;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public byte[] encrypt(String password, String text) throws IOException
	{
		try
		{
			return cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(UTF8));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Cannot encrypt: " + e.getMessage(), e);
		}
	}

	/** Throws an IOException when the data was not encrypted with this password. */
	public String decrypt(String password, byte[] data) throws IOException
	{
		// the JVM's cipher turns empty input into empty text instead of failing
		if (data.length == 0)
		{
			throw new IOException("Not a valid configuration file");
		}

		try
		{
			byte[] plain = cipher(Cipher.DECRYPT_MODE, password).doFinal(data);
			// strict decoding also rejects garbage that got past the padding check
			return UTF8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Not a valid configuration file", e);
		}
		catch (CharacterCodingException e)
		{
			throw new IOException("Not a valid configuration file", e);
		}
	}

	private Cipher cipher(int mode, String password) throws GeneralSecurityException
	{
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray()));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}
}
