/*
 * Part of the stand-in server: the app's AES as utils/Aes does it (AES/CBC, zero padding, IV 1234567812345678,
 * Base64), which the protocol's encrypted Params and Data need.
 */
package com.evbedor.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts UTF-8 text zero-padded to 16-byte blocks with unpadded AES/CBC under a fixed IV, then
 * Base64. Decrypting strips every trailing zero byte, so text that ends in NUL characters loses
 * them.
 */
public class Aes {
    private static final byte[] IV = "1234567812345678".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text, String key) {
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text));
            int end = plain.length;
            while (end > 0 && plain[end - 1] == 0) {
                end--;
            }
            return new String(plain, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
