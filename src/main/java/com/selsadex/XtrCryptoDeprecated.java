package com.selsadex;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The previous scheme, kept only to read back a password that SharedPreferenceManager stored
 * under "PASSWORD" before XtrCrypto: AES/ECB over Base64 text, with the key taken from the
 * first 16 bytes of the SHA-256 of the device's ANDROID_ID. Nothing writes with it any more.
 */
public class XtrCryptoDeprecated {

	private static final String logTag = XtrCryptoDeprecated.class.getSimpleName();

	/**
	 * null, "" and text that is not cipher text of the old key come back as they are.
	 */
	public static String decrypt(String value) {
		if (TextUtils.isEmpty(value))
			return value;
		try {
			String androidId = Settings.Secure.getString(CoreSystemContext.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((androidId == null ? "" : androidId).getBytes("UTF-8"));

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
			return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			PrxLogger.d(logTag, "decrypt: not old cipher text, kept as is");
			return value;
		}
	}
}
