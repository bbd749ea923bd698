/*
 * RSA encryption with a public key held as Base64 text: loadPublicKey decodes it and parses it as
 * X.509 SubjectPublicKeyInfo, encrypt applies RSA with PKCS#1 v1.5 padding, and encodeBase64 turns
 * the cipher bytes back into text.
 */
package com.rensanix.labeltrace.util;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, 0, input.length, Base64.DEFAULT);
    }

    public static PublicKey loadPublicKey(String encodedKey) throws Exception {
        byte[] decodedKey = decodeBase64(encodedKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        // PKCS#1 v1.5 limits one call to the key size in bytes minus 11, e.g. 245 bytes with a
        // 2048-bit key; longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decodeBase64(String input) throws IOException {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
