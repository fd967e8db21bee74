package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class helps encrypting data using AES/128bit algorithm and converts the encryption in a String token
 * in hex format.
 *
 */
public final class CryptoHelper {
    private static CryptoHelper instance;
    private static String seed;

    public static synchronized CryptoHelper getInstance(final String key) {
        if (instance == null) {
            instance = new CryptoHelper();
            seed = key;
        }

        return instance;
    }

    /**
     * Obtains phone id as key for encrypting AES.
     *
     * @param context acitivity context necessary to obtain phone id
     *
     * @return a string representing a uid unique to the pair (app, device)
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceId == null
                || preferences.getBoolean(KEY_PREF_HAS_DEFAULT_PASSPHRASE, false)) {
            // We set a default passhrase - but also store this
            // information so we know in the future whether we
            // used the original one or not
            deviceId = "0000000000000";
            preferences.edit().putBoolean(KEY_PREF_HAS_DEFAULT_PASSPHRASE, true).commit();
        }

        return deviceId;
    }

    private byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES"); // 128

        SecureRandom sr;

        try {
            sr = java.security.SecureRandom.getInstance("SHA1PRNG", SUN_PROVIDER_NAME);
        } catch (NoSuchProviderException e) {
            // fallback if the provider is not available
            sr = java.security.SecureRandom.getInstance("SHA1PRNG");
        }

        sr.setSeed(seed.getBytes());
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();

        return skey.getEncoded();
    }

    /**
     * AES encryption algorithm.
     */
    private byte[] cipher(int opmode, byte[] data) throws InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(generateKey(), "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(opmode, skeySpec);

        return cipher.doFinal(data);
    }

    /**
     * Turns array of bytes into string.
     *
     * @param buf Array of bytes to convert to hex string
     *
     * @return Generated hex string
     */

    private String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);

        for (int i = 0; i < buf.length; i++) {
            byte b = buf[i];
            result.append(HEX.charAt((b >> 4) & 0x0f));
            result.append(HEX.charAt(b & 0x0f));
        }

        return result.toString();
    }

    public String encrypt(final String unencrypted) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, unencrypted.getBytes());
            return toHex(encrypted);
        } catch (InvalidKeyException e) {
            Log.e(CryptoHelper.class.getSimpleName(), "encrypting failed", e);
            throw new IllegalStateException(e);
        } catch (IllegalBlockSizeException e) {
            Log.e(CryptoHelper.class.getSimpleName(), "encrypting failed", e);
            throw new IllegalStateException(e);
        } catch (BadPaddingException e) {
            Log.e(CryptoHelper.class.getSimpleName(), "encrypting failed", e);
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(CryptoHelper.class.getSimpleName(), "encrypting failed", e);
            throw new IllegalStateException(e);
        } catch (NoSuchPaddingException e) {
            Log.e(CryptoHelper.class.getSimpleName(), "encrypting failed", e);
            throw new IllegalStateException(e);
        }
    }

    private CryptoHelper() {
    }

    private static final String KEY_PREF_HAS_DEFAULT_PASSPHRASE =
            "de.nornenex.commonscompanion.purchases.default.keypass";

    private final static String SUN_PROVIDER_NAME = "Crypto";
    private final static String HEX = "0123456789ABCDEF";

}
