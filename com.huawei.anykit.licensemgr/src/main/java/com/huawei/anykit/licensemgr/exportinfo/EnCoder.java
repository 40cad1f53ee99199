/*
 * Encrypts text with DES in ECB mode with PKCS5 padding under a fixed 8-byte key and writes each
 * cipher byte as two lowercase hex digits; decodePWS reverses both steps. A new Cipher is built on
 * every call, so an instance keeps no state between calls. Any failure gives null, but only
 * encodePWS logs it.
 */
package com.huawei.anykit.licensemgr.exportinfo;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The cipher of the licence and system-information files: DES, written as hex digits.
 */
public class EnCoder {

    private static final String ALGORITHM = "DES";

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * The same 8 bytes build the DES key for both directions, so text encoded by this class
     * decodes only with it.
     */
    private static final byte[] KEY = { 0x0A, 0x34, 0x59, 0x53, 0x37, 0x30, 0x1f, 0x35 };

    private static final String HEX = "0123456789abcdef";

    private static final String CHARSET = "UTF-8";

    /**
     * @return the text encrypted and written as hex, null when it cannot be encrypted
     */
    public String encodePWS(String text) {
        try {
            // Text is encrypted as UTF-8 bytes. A null text fails inside the try and returns null.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(CHARSET));
            StringBuilder hex = new StringBuilder();
            for (byte b : encrypted) {
                // The mask removes sign extension: byte 0xA3 is -93, >> 4 gives -6, & 0xf gives 10
                // ('a'), then 3, so the pair is "a3".
                hex.append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
            }
            return hex.toString();
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return the decrypted text, null for text that is not of this cipher
     */
    public String decodePWS(String hex) {
        // An odd length cannot hold whole bytes, so it is refused before any parsing.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            // Case is folded, so "A3" decodes like "a3"; any character outside 0-9a-f makes the
            // result null.
            int high = HEX.indexOf(Character.toLowerCase(hex.charAt(2 * i)));
            int low = HEX.indexOf(Character.toLowerCase(hex.charAt(2 * i + 1)));
            if (high < 0 || low < 0) {
                return null;
            }
            encrypted[i] = (byte) ((high << 4) | low);
        }
        try {
            // A wrong key or bad padding throws inside doFinal and returns null without logging.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), CHARSET);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(KEY));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }
}
