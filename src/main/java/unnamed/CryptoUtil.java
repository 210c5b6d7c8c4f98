/*
 * Decrypts text in two ways: AES in CBC mode over Base64 input with a caller-supplied key, read as
 * ISO-8859-2 text, and a TextCipher call with a fixed key.
 */
package unnamed;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
   
      public static String decryptAes(String encrypted, byte[] key) throws CryptoException {
       String str;
       try {
           SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
           // zerowy wektor IV
           byte[] iv = new byte[16];
           IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
           // With no padding, the decoded input must be a multiple of 16 bytes, and any filler
           // bytes after the text stay in the result.
           Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
           cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
           byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted));
           str = new String(decrypted, "ISO-8859-2");
       }
       catch (Exception ex)
       {
           // Any failure, including bad Base64 or a wrong key length, becomes a CryptoException
           // with a fixed message and no cause.
           throw new CryptoException("B\u0142\u0105d dekodowania wiadomo\u015bci");
       }
       return str;
   }
   
   
   public static String decodeText(String tekst) throws CipherException {
        return TextCipher.decryptText(tekst, "<TEXT_CIPHER_KEY>");
    }


    
}
