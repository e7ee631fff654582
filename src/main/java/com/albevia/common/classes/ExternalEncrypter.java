package com.albevia.common.classes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SOAP header values sent to the server (IsEncrypted=True); the server decrypts them.
 * The cipher agreed with the server: AES/CBC/PKCS5Padding, key = the 16 ASCII bytes
 * "FibreHeaderKey01", IV = 16 zero bytes, input UTF-8, output Base64 without line breaks
 * (Base64.NO_WRAP).
 */
public class ExternalEncrypter {
    private static final byte[] KEY = "FibreHeaderKey01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = new byte[16];

    public String encryptToBase64(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
