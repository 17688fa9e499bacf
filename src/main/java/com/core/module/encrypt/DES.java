/*
 * Encrypts and decrypts text with single DES in CBC mode; both public methods get a ready Cipher
 * from getCipher and run it once over the whole input, with ciphertext carried as Base64 text.
 */
package com.core.module.encrypt;

import com.loopj.android.http.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p/>
 * Package: com.core.module.encrypt
 * <p/>
 * Description: DES对称加解密（DES/CBC/PKCS5Padding，向量即密钥，密文为Base64文本）
 * <br>只用javax.crypto与async-http自带的Base64，各Android版本与JVM上结果相同
 */
public final class DES {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private DES() {
	}

	/**
	 * 加密
	 *
	 * @param plainText 明文
	 * @param key 8字节密钥
	 * @param charset 明文与密钥的字符集
	 * @return Base64密文
	 */
	public static String encryptDES(String plainText, String key, String charset) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, charset);
		// PKCS5 padding accepts any plaintext length; for example 5 bytes pad to one 8-byte block
		// and 8 bytes pad to two blocks, giving Base64 output of 12 or 24 characters.
		byte[] encrypted = cipher.doFinal(plainText.getBytes(charset));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 *
	 * @param cipherText Base64密文
	 * @param key 8字节密钥
	 * @param charset 明文与密钥的字符集
	 * @return 明文
	 */
	public static String decryptDES(String cipherText, String key, String charset) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, charset);
		// trim drops surrounding whitespace such as a trailing newline before decoding; a wrong
		// key or altered text usually makes doFinal throw on bad padding.
		byte[] decrypted = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
		return new String(decrypted, charset);
	}

	private static Cipher getCipher(int mode, String key, String charset) throws Exception {
		// DESKeySpec needs at least 8 bytes and uses only the first 8, and IvParameterSpec reads
		// bytes 0 to 7, so a key shorter than 8 bytes in this charset throws.
		byte[] keyBytes = key.getBytes(charset);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
