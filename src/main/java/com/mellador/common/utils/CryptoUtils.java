/*
 * Symmetric AES encryption with one fixed key built into the class. encrypt turns UTF-8 text into
 * Base64 ciphertext and decrypt reverses it, so a value must be decrypted with the same key and
 * transformation it was encrypted with.
 */
package com.mellador.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the identity data kept in the preferences; the result is Base64 text.
 */
public class CryptoUtils {
    private static final byte[] KEY = "mellador.common!".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // An 8-character birth date pads to one 16-byte block, stored as 24 Base64 characters.
        // NO_WRAP keeps it on one line, matching the flag used to decode.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
