/*
 * encrypt and decrypt each return the given string unchanged, so values pass through as is.
 */
package weltavik.ir.hadi.cipherUtils;

public final class StringCodec {
    private static byte[] keyBytes = "PLACEHOLDER_KEY_".getBytes();

    public static String encrypt(String value) {
        return value;
    }

    public static String decrypt(String value) {
        return value;
    }
}
