/*
 * Turns an encrypted file on disk into its plain bytes. Both getImagedata overloads only choose
 * the key and iv strings and pass them to decryptFile, which reads the file, derives byte keys
 * with getKeyBytes and runs decrypt. Instances hold no state, so a new one per call works.
 */
package com.bm.thetrickcentre.utils.cryptography;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.utils.ImageConversion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the downloaded exam and book files: AES/CBC/PKCS5Padding, key and iv each the first 16
 * bytes of SHA-256 of a key string. A wrong key throws (BadPaddingException).
 */
public class Cryptography {

    public byte[] getKeyBytes(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Sixteen bytes is the AES-128 key length and also the size of one AES block, which an IV
        // must match.
        return Arrays.copyOf(hash, 16);
    }

    public byte[] decrypt(byte[] data, byte[] keyBytes, byte[] ivBytes) throws GeneralSecurityException {
        // A new Cipher per call, since a Cipher keeps its mode and state between uses and is not
        // thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        // doFinal removes the padding. Input whose length is not a multiple of 16 fails with
        // IllegalBlockSizeException.
        return cipher.doFinal(data);
    }

    // the key string serves as iv too
    public byte[] getImagedata(String path, String key) {
        return decryptFile(path, key, key);
    }

    public byte[] getImagedata(String path) {
        // The app-wide constants, the same pair Parser relies on for exam configs.
        return decryptFile(path, AppController.CRYPTO_KEY, AppController.CRYPTO_IV);
    }

    // unchecked: some callers have no try; a missing file or wrong key throws, caused by the
    // IOException or BadPaddingException
    private byte[] decryptFile(String path, String key, String iv) {
        try {
            return decrypt(new ImageConversion().readFile(path), getKeyBytes(key), getKeyBytes(iv));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
