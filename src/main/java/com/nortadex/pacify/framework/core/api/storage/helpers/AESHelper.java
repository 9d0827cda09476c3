package com.nortadex.pacify.framework.core.api.storage.helpers;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with raw key bytes. There is no IV, so the same key and text always give the same Base64
 * text: SecurePreferencesStorage finds an entry again by encrypting its logical name.
 */
public final class AESHelper {

  private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  public byte[] generateKey() throws Exception {
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    keyGenerator.init(256);
    return keyGenerator.generateKey().getEncoded();
  }

  public String encrypt(final byte[] key, final String plainText) throws Exception {
    return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(UTF_8)),
        Base64.DEFAULT);
  }

  public String decrypt(final byte[] key, final String encryptedText) throws Exception {
    return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptedText, Base64.DEFAULT)),
        UTF_8);
  }

  private static Cipher cipher(final int mode, final byte[] key) throws Exception {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(mode, new SecretKeySpec(key, "AES"));
    return cipher;
  }
}
