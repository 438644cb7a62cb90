/*
 * Encrypts and decrypts strings with AES in CBC mode and carries the ciphertext as Base64. The
 * password argument supplies the AES key bytes and the key argument supplies the IV bytes, and
 * each is replaced by a built-in default when empty. Padding is done by hand with zero bytes,
 * which decrypt trims away again. Any failure in either direction yields an empty string.
 */
package com.evbedor.category.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes {

	/**
	 * 加密
	 * 
	 * @param content 需要加密的内容
	 * @param password  加密密码，为空时使用默认值
	 * @param key 初始向量，为空时使用默认值
	 * @return Base64 编码的密文，失败时返回空串
	 */
	public static String encrypt(String content, String password,String key) {
		String result = "";
		try {
			if(TextUtils.isEmpty(key)) key = "1234567812345678";
			byte[] enc_key = "1234567887654321".getBytes();
			// Key bytes come from the platform default charset and must be 16, 24 or 32 bytes
			// long; the IV must be 16 bytes. Otherwise init throws and the empty result is
			// returned.
			if(!TextUtils.isEmpty(password)) enc_key = password.getBytes();

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			int blockSize = cipher.getBlockSize();

			byte[] dataBytes = content.getBytes("utf-8");
			int plaintextLength = dataBytes.length;
			// 以零字节补齐到块长度
			if (plaintextLength % blockSize != 0) {
				// NoPadding accepts only whole blocks, so a 20-byte UTF-8 text becomes 32 bytes,
				// the last 12 of them zero.
				plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
			}

			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

			SecretKeySpec keyspec = new SecretKeySpec(enc_key, "AES");
			IvParameterSpec ivspec = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			byte[] encrypted = cipher.doFinal(plaintext);

			BASE64Encoder b64 = new BASE64Encoder();
			result = b64.encode(encrypted);
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param content 待解密内容
	 * @param password 解密密钥，为空时使用默认值
	 * @param key 初始向量，为空时使用默认值
	 * @return 明文，失败时返回空串
	 */
	public static String decrypt(String content, String password,String key) {
		String result = "";
		try {

			if(TextUtils.isEmpty(key)) key = "1234567812345678";
			byte[] enc_key = "1234567887654321".getBytes();
			if(!TextUtils.isEmpty(password)) enc_key = password.getBytes();
			BASE64Decoder b64 = new BASE64Decoder();
			byte[] encrypted1 = b64.decodeBuffer(content);

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec keyspec = new SecretKeySpec(enc_key, "AES");
			IvParameterSpec ivspec = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

			byte[] original = cipher.doFinal(encrypted1);
			String originalString = new String(original, "utf-8");
			// trim removes the zero padding, but it also removes any leading or trailing
			// whitespace of the original text.
			result = originalString.trim();
			return result;
		} catch (Exception e) {
		}
		return result;
	}
}
