package com.mivino.util;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login proof: the session id encrypted with the center's random value, then signed with the
 * session id (32-byte HMAC-SHA256).
 */
public final class CryptoUtil
{
	public static String defaultAlgorithm()
	{
		return "AES";
	}

	public static byte[] encrypt(byte[] data, byte[] key, String alg) throws InvalidKeyException
	{
		try {
			Cipher cipher = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
			return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] sign(byte[] data, byte[] key, String alg) throws InvalidKeyException
	{
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
