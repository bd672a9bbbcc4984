package elmevan.wjw.theboat.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding on UTF-8 text, carried as Base64 (NO_WRAP). The key must be 16, 24 or 32
 * bytes and the iv 16 bytes. The server encrypts the private fields (names, ID and card numbers)
 * with the same scheme, key and iv.
 */
public class AesEncryptionUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the Base64 cipher text, or "" when the input is empty or cannot be encrypted.
     */
    public static String encrypt(String text, String key, String iv) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(UTF_8)));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the plain text, or "" when the input is empty or not valid cipher text, so callers
     * can pass it straight to setText.
     */
    public static String decrypt(String text, String key, String iv) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(UTF_8)));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
