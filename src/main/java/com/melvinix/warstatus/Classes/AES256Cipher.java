/*
 * Encrypts a string to bytes and decrypts bytes back to a string with AES in CBC mode with PKCS5
 * padding, using a key and IV built in each method from fixed strings, so both directions must
 * keep the same key, IV and transformation. The two static helpers turn cipher bytes into
 * uppercase hex text and back, so results can be stored or sent as strings.
 */
package com.melvinix.warstatus.Classes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();


    public byte[] encryptString (String string) throws Exception {
        String key = "REPLACE_WITH_32_BYTE_AES_KEY_000";

        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        IvParameterSpec iv = new IvParameterSpec("REPLACE_IV_16B00".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,iv);
        return cipher.doFinal(string.getBytes("UTF-8"));
    }

    public String decryptByte (byte[] bytes) throws Exception {
        String key = "REPLACE_WITH_32_BYTE_AES_KEY_000";
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        IvParameterSpec iv = new IvParameterSpec("REPLACE_IV_16B00".getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(bytes);
        return new String(original);
    }
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF maps negative bytes to 128 through 255, so -1 becomes FF instead
            // of a sign-extended value.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads two hex digits per byte, so 3F gives 3 shifted left by 4 plus 15, which is 63; a
     * string of odd length throws when its last pair is read.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
