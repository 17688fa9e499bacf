/*
 * Wraps the DES helper with one fixed key and the UTF-8 charset, so callers encrypt or decrypt a
 * string in a single call. Any exception from the helper is swallowed, and the method then returns
 * null.
 */
package com.core.module.encrypt;

/**
 * <p/>
 * Package: com.core.module.encrypt
 * <p/>
 * Description: 加解密
 */
public class DecryptAndEncryptService {

    /**
     * 解密（DES对称密码）
     *
     * @param orignalStr
     * @return
     */
    public static String decrypt(String orignalStr) {
        String result = null;
        try {
            result = DES.decryptDES(orignalStr, INIT_KEY, CHARSET);
        } catch(Exception ex) {}
        return result;
    }

    /**
     * 加密（DES对称密码）
     *
     * @param orignalStr
     * @return
     */
    public static String encrypt(String orignalStr) {
        String result = null;
        try {
            result = DES.encryptDES(orignalStr, INIT_KEY, CHARSET);
        } catch(Exception ex) {}
        return result;
    }
    /**
     * Both directions use this one key, so changing it stops earlier ciphertext from decrypting to
     * its original text.
     */
    private static final String INIT_KEY = "CHANGEME"; // 初始化密钥
    private static final String CHARSET = "utf-8";
}
