/*
 * Creates an RSA key pair in the Android Keystore under a given alias unless that alias already
 * exists, choosing the builder API by platform level. From API 23 it uses KeyGenParameterSpec.
 * From API 18 to 22 it uses KeyPairGeneratorSpec with a subject built from the alias and a 30-year
 * validity. Below 18 nothing is created. keyExists opens the keystore and checks the alias; any
 * failure there counts as missing, so generation is attempted.
 */
package weltavik.ir.hadi.cipherUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public final class KeyStoreUtils {

    public static void createKeyPairIfMissing(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Below API 18, keyExists returns false and neither branch matches, so the call does
        // nothing.
        if (!keyExists(alias)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createRsaKeyMarshmallow(alias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                createRsaKeyLegacy(context, alias);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void createRsaKeyMarshmallow(String alias) {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // Requests a 2048-bit modulus with the public exponent F4 (65537). The key is limited
            // to encrypt and decrypt with PKCS#1 padding, and using it needs no user
            // authentication.
            keyGen.initialize(
                    new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                            .setUserAuthenticationRequired(false)
                            .build());
            KeyPair keyPair = keyGen.generateKeyPair();
            new StringBuilder("Public Key is: ").append(keyPair.getPublic().toString());
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Checked exceptions become RuntimeException here, so the exceptions declared by
            // createKeyPairIfMissing can only come from the legacy path.
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void createRsaKeyLegacy(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The certificate is valid from the moment of creation until 30 calendar years later.
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec =
                new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        gen.initialize(spec);
        KeyPair keyPair = gen.generateKeyPair();
        new StringBuilder("Public Key is: ").append(keyPair.getPublic().toString());
    }

    private static boolean keyExists(String alias) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android Keystore takes no input stream and must be loaded before it can be
                // queried.
                keyStore.load(null);
                return keyStore.containsAlias(alias);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return false;
    }

}
