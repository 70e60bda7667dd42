/*
 * Encrypts and decrypts text with DES under a single key that the constructor builds from a fixed
 * passphrase. EncryptText and DecryptText both init their Cipher with the key field, so they work
 * only if the constructor succeeded. EncryptText passes UTF-8 bytes through the cipher and returns
 * q4.a_2.c of the result; DecryptText writes the input through q4.a_2.b into a byte stream and
 * decrypts those bytes. Errors are logged, not thrown: encryption returns null and decryption
 * returns "nullable".
 */
package com.calsanix.tvplayerandroid.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES_Encryption {
    public SecretKeyFactory keyFactory;
    public SecretKey key;
    public DESKeySpec keySpec;
    public q4.a_2 base64encoder;
    public q4.a_2 base64decoder;

    //Construtor
    public DES_Encryption() {
        try
        {
            String Key = "Your secret Key phrase";
            // DESKeySpec reads only the first 8 bytes of this array and rejects an array shorter
            // than 8 bytes.
            keySpec = new DESKeySpec(Key.getBytes("UTF8"));
            keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
            base64encoder = new q4.a_2();
            base64decoder = new q4.a_2();
        } catch (Exception e) {
            Utils.SaveExceptionLog("DES_Encryption", e);
            e.printStackTrace();
        }
    }

    public String EncryptText(String text)
    {
        // Stays null if any step throws, including when the constructor left key null.
        String encpString = null;
        //Encrypt ciphertext
        try
        {
            byte[] buf = text.getBytes("UTF8");
            // "DES" without a mode or padding takes the provider's default transformation;
            // DecryptText asks for the same string, so both sides agree.
            Cipher encryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] ciphertext = encryptCipher.doFinal(buf);
            encpString = q4.a_2.c(ciphertext);
        }catch(Exception ex) {
            Utils.SaveExceptionLog("EncryptText", ex);
            ex.printStackTrace();
        }
        return encpString;
    }

    public String DecryptText(String text, String contexto) {
        //Decrypt ciphertext
        try
        {
            byte[] ciphertext = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                q4.a_2.b(text, baos);
            } catch (IOException e) {
                // The outer catch logs this RuntimeException too, so a failed read also ends in
                // "nullable".
                throw new RuntimeException();
            }
            ciphertext = baos.toByteArray();
            Cipher decrypt = Cipher.getInstance("DES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            byte[] ciphertextfinal = decrypt.doFinal(ciphertext);
            return new String(ciphertextfinal);
        }catch(Exception e)
        {
            Utils.SaveExceptionLog("DecryptText " + contexto, e);
            e.printStackTrace();
            // Callers must compare the result with "nullable", since this method never returns
            // null.
            return new String("nullable");
        }
    }
}
