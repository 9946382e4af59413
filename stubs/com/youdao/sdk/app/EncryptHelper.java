// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.app;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class EncryptHelper {

    /**
     * Encrypts the text with AES under a fresh random key and returns {ciphertext, key}, both
     * Base64.
     */
    public static String[] generateEncryptV1(String text) {
        try {
            SecretKey key = KeyGenerator.getInstance("AES").generateKey();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            Base64.Encoder base64 = Base64.getEncoder();
            return new String[]{base64.encodeToString(encrypted), base64.encodeToString(key.getEncoded())};
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
