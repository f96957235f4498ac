/*
 * Encrypts and decrypts strings with one fixed key held in the class. Each call builds a new
 * Cipher in the requested mode: encoding turns UTF-8 text into Base64 cipher text, and decoding
 * reverses both steps. The shared instance holds no state between calls, so the same input always
 * gives the same output whatever order the calls come in.
 */
package com.galvano.oceansandempires;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding, the IV being the key's first 16 bytes. Cipher text
 * travels as Base64.
 */
public class AES256Cipher {

    private static final String secretKey = "b3JmW9tq7Lx2Vd8KpR5nYc4Hs6Ze1Ga0";

    private static AES256Cipher instance;

    public static synchronized AES256Cipher getInstance() {
        if (instance == null) {
            instance = new AES256Cipher();
        }
        return instance;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // SecretKeySpec takes the key's UTF-8 bytes unchanged, so the 32 ASCII characters give the
        // 256-bit key, and the IV slice must be exactly the 16-byte CBC block.
        cipher.init(mode, new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(secretKey.substring(0, 16).getBytes("UTF-8")));
        return cipher;
    }

    public String AES_Encode(String str) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String AES_Decode(String str) throws Exception {
        // Text that isn't Base64, or whose padding fails after decryption, throws here and reaches
        // the caller.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }
}
