/*
 * Encrypts a string with AES in CBC mode using a key and IV built once in static fields. Because
 * the cipher is created without padding, the method zero-fills the plaintext bytes itself up to a
 * whole number of blocks. It returns the ciphertext as Base64 text, and any caught cryptographic
 * exception is printed and turns into a null result.
 */
package com.daldarel.marketstats;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private static String key = "AES_KEY_16_BYTES";

    private static String iv = "1234567812345678";

    /**
     * Key and IV bytes come from the platform default charset; AES needs a 16-, 24- or 32-byte key
     * and CBC a 16-byte IV, so init throws if these strings encode to other lengths.
     */
    private static SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(Charset.defaultCharset()), "AES");

    private static IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(Charset.defaultCharset()));

    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            int blockSize = cipher.getBlockSize();

            byte[] plaintext = content.getBytes(Charset.defaultCharset());
            int plaintextLength = plaintext.length;
            // Rounds the length up to the next multiple of the block size: with 16-byte blocks, 20
            // bytes become 20 + (16 - 4) = 32, while 32 stays 32 and an empty string stays 0.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            // The new array starts as all zeros, so every byte past the copied plaintext is a
            // zero, and decrypting yields those trailing zero bytes as well.
            byte[] paddingText = new byte[plaintextLength];
            System.arraycopy(plaintext, 0, paddingText, 0, plaintext.length);

            byte[] cipherText = cipher.doFinal(paddingText);
            // Base64.DEFAULT inserts line breaks into longer output, and that text is exactly what
            // callers receive.
            return new String(Base64.encode(cipherText, Base64.DEFAULT), Charset.defaultCharset());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception; sendEvent treats this null as a failed send.
        return null;
    }
}
