/*
 * Supplies the AES key, IV and a ready-made cipher for decrypting video files, and separately
 * stores a random 16-character string in the default shared preferences after passing it through
 * StringCodec.encrypt. getSecretKeyBytes loads the native library "CPP" and takes the key from the
 * native getPassword. createCipher uses those bytes and an inline IV string to build an
 * AES/CTR/NoPadding cipher in decrypt mode. If any setup step throws, createCipher prints the
 * trace and returns null (lookup failed) or an uninitialized cipher (init failed).
 */
package weltavik.ir.hadi.cipherUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherKeyUtils {
    static SecureRandom random = new SecureRandom();
    private static native String getPassword();

    public static void saveEncryptionKey(Context context) {
        // Each of the 16 positions is drawn uniformly from this alphabet by the shared
        // SecureRandom, so the stored value is always exactly 16 characters.
        char[] chars = "0123456789ABCDEFGHIJKL%^MNOPQRSTU#$VWXYZabcdefg!@*&hijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String str = sb.toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String encryptedString = StringCodec.encrypt(str);
        prefs.edit().putString("my_encryption_key", encryptedString).apply();
    }

    public static byte[] getSecretKeyBytes() {
        // The library must be loaded before getPassword runs, because the native method binds only
        // once its library is in the process.
        System.loadLibrary("CPP");
        String pass = getPassword();
        // AES accepts only 16-, 24- or 32-byte keys, so the native password must encode to one of
        // those lengths in the platform default charset, or cipher init fails.
        return pass.getBytes();
    }

    public static byte[] getIvBytes() {
        return "1234567891234567".getBytes();
    }

    public static Cipher createCipher() {
        Cipher cipher = null;
        try {
            // CTR with no padding keeps ciphertext and plaintext the same length, which lets
            // EncryptedFileDataSource seek by plaintext byte offset.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                    new SecretKeySpec(CipherKeyUtils.getSecretKeyBytes(), "AES"),
                    new javax.crypto.spec.IvParameterSpec("1234567891234567".getBytes()));
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (InvalidAlgorithmParameterException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e2) {
            e2.printStackTrace();
        }
        return cipher;
    }
}
