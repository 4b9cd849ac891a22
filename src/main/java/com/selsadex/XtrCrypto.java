package com.selsadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts single string values: the @XtrFieldSecurity columns of XtrSQLWrapper and the stored
 * password of SharedPreferenceManager. AES/CBC with a random IV, which is put in front of the
 * cipher bytes, and the whole is kept as Base64 text.
 * The 128-bit key is made on first use and kept in a private preferences file of its own, so
 * SharedPreferenceManager.clearAll does not drop it. resetSecretKey drops it; the next call
 * makes a new one, and text written before can no longer be read back.
 */
public class XtrCrypto {

	private static final String logTag = XtrCrypto.class.getSimpleName();
	private static final String preferencesName = "XtrCrypto";
	private static final String keyName = "SECRET_KEY";
	private static final String transformation = "AES/CBC/PKCS5Padding";
	private static final int ivLength = 16;

	private static SecretKey secretKey;

	private static SharedPreferences getPreferences() {
		return CoreSystemContext.getInstance().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	private static synchronized SecretKey getSecretKey() throws Exception {
		if (secretKey == null) {
			SharedPreferences preferences = getPreferences();
			String storedKey = preferences.getString(keyName, null);
			if (storedKey != null) {
				secretKey = new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
			} else {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				secretKey = generator.generateKey();
				preferences.edit().putString(keyName, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP)).commit();
			}
		}
		return secretKey;
	}

	/**
	 * null and "" come back unchanged, so an empty column stays empty and is skipped on reading.
	 */
	public static String encrypt(String value) {
		if (TextUtils.isEmpty(value))
			return value;
		try {
			byte[] iv = new byte[ivLength];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));
			byte[] cipherBytes = cipher.doFinal(value.getBytes("UTF-8"));

			byte[] output = new byte[ivLength + cipherBytes.length];
			System.arraycopy(iv, 0, output, 0, ivLength);
			System.arraycopy(cipherBytes, 0, output, ivLength, cipherBytes.length);
			return Base64.encodeToString(output, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * A value that is not cipher text of the current key comes back as it is: XtrSQLWrapper also
	 * passes the plain values of server replies through here.
	 */
	public static String decrypt(String value) {
		if (TextUtils.isEmpty(value))
			return value;
		try {
			byte[] input = Base64.decode(value, Base64.NO_WRAP);
			if (input.length < 2 * ivLength || input.length % ivLength != 0)
				return value;
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new IvParameterSpec(input, 0, ivLength));
			return new String(cipher.doFinal(input, ivLength, input.length - ivLength), "UTF-8");
		} catch (Exception e) {
			PrxLogger.d(logTag, "decrypt: not cipher text, kept as is");
			return value;
		}
	}

	/**
	 * Called at logout and before a new session. SessionManager deletes every table with
	 * encrypted columns right after, and the password is stored again at the next login.
	 */
	public static synchronized void resetSecretKey() {
		secretKey = null;
		getPreferences().edit().remove(keyName).commit();
	}
}
