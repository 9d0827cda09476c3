package com.nortadex.pacify.framework.core.api.storage.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA key pairs by alias, in plain JCA. A pair is held for the life of the process and saved in
 * the app's private files, so the AES key it encrypts stays readable after a restart.
 */
public final class RSAHelper {

  private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
  private static final Map<String, KeyPair> KEY_PAIRS = new HashMap<>();

  public boolean doesKeyPairExistInKeyStore(final String alias) {
    synchronized (KEY_PAIRS) {
      return KEY_PAIRS.containsKey(alias);
    }
  }

  /**
   * Takes up the pair saved earlier under this alias, unless overwrite is set or none is saved;
   * then a new pair is generated and saved.
   */
  public void generateAndSaveKeyPairInKeystore(final String alias, final boolean overwrite,
                                               final Context context) throws Exception {
    File file = new File(context.getFilesDir(), alias + ".keypair");
    KeyPair keyPair;
    if (!overwrite && file.exists()) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
        keyPair = (KeyPair) in.readObject();
      }
    } else {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      keyPair = generator.generateKeyPair();
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
        out.writeObject(keyPair);
      }
    }
    synchronized (KEY_PAIRS) {
      KEY_PAIRS.put(alias, keyPair);
    }
  }

  public byte[] encryptWithKeyFromKeyStore(final String alias, final byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, keyPair(alias).getPublic());
    return cipher.doFinal(data);
  }

  public byte[] decryptWithKeyFromKeyStore(final String alias, final byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, keyPair(alias).getPrivate());
    return cipher.doFinal(data);
  }

  private static KeyPair keyPair(final String alias) throws Exception {
    synchronized (KEY_PAIRS) {
      if (!KEY_PAIRS.containsKey(alias)) {
        throw new Exception("No RSA key pair for alias " + alias);
      }
      return KEY_PAIRS.get(alias);
    }
  }
}
