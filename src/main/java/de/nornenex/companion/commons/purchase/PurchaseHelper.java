/*
 * Keeps the device's in-app purchase records and purchase errors in the default shared
 * preferences, and checks signed purchase notifications before turning them into Purchase records.
 * getInstance must run first, because it sets the static preferences, the AES key built from the
 * Android ID (or a fixed fallback pass), the random source and the context that every other method
 * reads. Purchases are stored as an AES-encrypted, Base64-encoded JSON array and cached in a
 * static map, which storePurchase clears after each write. When the stored list cannot be
 * decrypted, a restore-transactions intent goes to PurchaseService. verifyPurchase checks the
 * signature against an embedded RSA public key and the nonce against those issued by
 * generateNonce, then parses the orders.
 */
package de.nornenex.companion.commons.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.purchase.util.Base64;
import de.nornenex.companion.commons.purchase.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Flag written once the fallback pass has been used. While it is true, every later getInstance
     * uses the fallback pass, even when an Android ID is available.
     */
    private static final String PREFS_KEY_PURCHASES_DEFAULTKEYPASS = "de.nornenex.commonscompanion.purchases.default.keypass";
    private static final String PREFS_KEY_PURCHASES = "de.nornenex.commonscompanion.purchases";
    private static final String PREFS_KEY_PURCHASE_ERRORS = "de.nornenex.commonscompanion.purchaseerrors";

    private static final String ENCRYPTION_ALGORITHM = "AES";
    private static final int KEY_LENGTH = 128;
    /**
     * Pass used in place of the Android ID when that ID is null or the flag above is set.
     */
    private static final String DEFAULT_KEYPASS = "0000000000000";
    /**
     * JSON for an empty array. Encrypted, it is the default value read when no purchase list has
     * been stored yet.
     */
    private static final String EMPTY = "[]";


    /**
     * AES key bytes set by createRawKey in getInstance. encrypt and decrypt both build their key
     * spec from them, so they must be set before either method runs.
     */
    private static byte[] rawKey;
    private static SharedPreferences prefs;
    private static PurchaseHelper instance;
    /**
     * Cache of decrypted purchases keyed by product ID. Null means the next read rebuilds it from
     * preferences. storePurchase sets it to null, and so does getAndsetPurchases when decryption
     * fails.
     */
    private static Map<String, Purchase> purchases;
    private static SecureRandom secureRandom;
    private static Context context;
    /**
     * Nonces issued by generateNonce and not yet consumed. verifyPurchase accepts signed data only
     * when its nonce is in this set.
     */
    private Set<Long> sKnownNonces = new HashSet<Long>();


    /**
     * Only the first call initializes the singleton. Later calls ignore their context argument and
     * return the same instance. The method is synchronized so that two threads cannot both build
     * it.
     */
    public static synchronized PurchaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseHelper();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String keyPass = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // commit writes the flag synchronously, so it is already stored when the key is
            // derived below.
            if (keyPass == null || prefs.getBoolean(PREFS_KEY_PURCHASES_DEFAULTKEYPASS, false)) {
                keyPass = DEFAULT_KEYPASS;
                prefs.edit().putBoolean(PREFS_KEY_PURCHASES_DEFAULTKEYPASS, true).commit();
            }
            // The key is derived from the pass bytes in the platform's default charset.
            rawKey = createRawKey(keyPass.getBytes());
            secureRandom = new SecureRandom();
            PurchaseHelper.context = context;
        }
        return instance;
    }


    /**
     * Appends the purchase unless one with the same product ID is already stored; a duplicate is
     * ignored even if its state differs. The list is decrypted, parsed, copied into an array one
     * longer, re-encrypted and committed. With two stored purchases and a new product ID, three
     * are written. If decrypt or encrypt throws IllegalStateException, nothing is written and a
     * restore is started instead.
     */
    public void storePurchase(Purchase purchase) {
        try {
            // The default encrypt(EMPTY) is computed on every call, even when a stored value
            // exists. Decrypted, it yields an empty array.
            String plainPurchases = decrypt(prefs.getString(PREFS_KEY_PURCHASES, encrypt(EMPTY)));
            Gson gson = new Gson();
            Purchase[] purchases = gson.fromJson(plainPurchases, Purchase[].class);
            for (Purchase p : purchases) {
                if (p.productId.equals(purchase.productId)) {
                    return;
                }
            }

            Purchase[] newPurchases = new Purchase[purchases.length + 1];
            System.arraycopy(purchases, 0, newPurchases, 0, purchases.length);
            newPurchases[newPurchases.length - 1] = purchase;

            prefs.edit().putString(PREFS_KEY_PURCHASES, encrypt(gson.toJson(newPurchases))).commit();
            // Clearing the cache makes the next getPurchases rebuild it, so the new purchase shows
            // up.
            PurchaseHelper.purchases = null;
        } catch (IllegalStateException in) {
            Intent intent = new Intent("de.nornenex.purchase.RESTORE_TRANSACTIONS");
            intent.setClass(context, PurchaseService.class);
            context.startService(intent);
        }
    }


    /**
     * Until the restored flag is true, this wipes the stored list, starts a restore and returns an
     * empty map. This class only ever writes false to that flag. Once the flag is true, the static
     * cache itself is returned, so a caller that changes the map changes what later calls see.
     */
    public Map<String, Purchase> getPurchases() {
        Map<String, Purchase> map;

        if (!prefs.getBoolean("de.nornenex.prefs.pruchaserestored", false)) {
            updatePurchases();
            map = new HashMap<String, Purchase>();
        } else {
            map = (purchases == null) ? getAndsetPurchases() : purchases;
        }
        return map;
    }


    public void updatePurchases() {
        // The stored list is overwritten with an encrypted empty array before the restore starts,
        // so data that failed to decrypt is discarded rather than read again.
        prefs.edit().putString(PREFS_KEY_PURCHASES, encrypt(EMPTY)).commit();
        Intent intent = new Intent("de.nornenex.purchase.RESTORE_TRANSACTIONS");
        intent.setClass(context, PurchaseService.class);
        context.startService(intent);
        // The toast uses the application context, so it does not depend on the stored context
        // being an activity.
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.purchase_restore_again_toast), Toast.LENGTH_LONG).show();
    }


    /**
     * Rebuilds the static cache from the decrypted JSON array. A later entry with the same product
     * ID overwrites an earlier one. The cache is assigned before parsing, so on success the filled
     * map is the one returned.
     */
    private Map<String, Purchase> getAndsetPurchases() {
        PurchaseHelper.purchases = new HashMap<String, Purchase>();
        String plainPurchases = prefs.getString(PREFS_KEY_PURCHASES, encrypt(EMPTY));
        Gson gson = new Gson();
        try {
            for (Purchase purchase : gson.fromJson(decrypt(plainPurchases), Purchase[].class)) {
                PurchaseHelper.purchases.put(purchase.getProductId(), purchase);
            }
        } catch (IllegalStateException in) {
            // On decryption failure the restored flag is cleared, so getPurchases keeps returning
            // empty maps and starting restores until the flag is set true again.
            Log.w(getClass().getSimpleName(), "Enrypting stored purchases failed. Restoring purchases again", in);
            prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
            updatePurchases();
            // The cache is left null and a separate empty map is returned, so the next read tries
            // the preferences again.
            PurchaseHelper.purchases = null;
            return new HashMap<String, Purchase>();
        }
        return PurchaseHelper.purchases;
    }


    public Purchase getPurchase(final String productId) {
        return getPurchases().get(productId);
    }

    /**
     * True only when an entry exists and its state is PURCHASED; any other state counts as not
     * purchased. While the restored flag is false, getPurchases returns an empty map, so this
     * returns false and starts another restore on every call.
     */
    public boolean isPurchased(final String productId) {
        Map<String, Purchase> purchases = getPurchases();
        return purchases.containsKey(productId) && purchases.get(productId).getPurchaseState() == PurchaseConstants.PurchaseState.PURCHASED;
    }


    /**
     * Errors are stored as plain JSON, without encryption. Each call appends the error at the end
     * with no duplicate check and commits the whole array again.
     */
    public void addError(PurchaseError error) {
        String plainErrors = prefs.getString(PREFS_KEY_PURCHASE_ERRORS, "[]");
        Gson gson = new Gson();

        PurchaseError[] errors = gson.fromJson(plainErrors, PurchaseError[].class);
        PurchaseError[] newErrors = new PurchaseError[errors.length + 1];
        System.arraycopy(errors, 0, newErrors, 0, errors.length);
        newErrors[newErrors.length - 1] = error;

        prefs.edit().putString(PREFS_KEY_PURCHASE_ERRORS, gson.toJson(newErrors)).commit();
    }


    /**
     * Returns a fresh list in stored order, so callers may change it without touching preferences.
     */
    public List<PurchaseError> getErrors() {
        List<PurchaseError> errors = new ArrayList<PurchaseError>();
        String plainErrors = prefs.getString(PREFS_KEY_PURCHASE_ERRORS, "[]");
        Gson gson = new Gson();
        for (PurchaseError error : gson.fromJson(plainErrors, PurchaseError[].class)) {
            errors.add(error);
        }
        return errors;
    }


    /**
     * Each entry is formatted by PurchaseError.toString.
     */
    public List<String> getErrorsAsString() {
        List<PurchaseError> errors = getErrors();
        List<String> errorsAsString = new ArrayList<String>();
        for (PurchaseError error : errors) {
            errorsAsString.add(error.toString());
        }
        return errorsAsString;
    }


    /**
     * Uses the provider's default mode and padding for the bare transformation name AES, then
     * Base64-encodes the ciphertext. Every checked failure is logged and rethrown as
     * IllegalStateException, which storePurchase and getAndsetPurchases catch. Text bytes use the
     * default charset, the same one decrypt uses to rebuild the string.
     */
    public String encrypt(String plainText) throws IllegalStateException {
        try {
            Cipher cipher = javax.crypto.Cipher.getInstance(ENCRYPTION_ALGORITHM);
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, ENCRYPTION_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return Base64.encode(cipher.doFinal(plainText.getBytes()));
        } catch (NoSuchAlgorithmException in) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (NoSuchPaddingException in) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (IllegalBlockSizeException in) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (BadPaddingException in) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (InvalidKeyException in) {
            Log.e(getClass().getSimpleName(), "encryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        }
    }


    /**
     * Reverses encrypt: Base64-decodes, then decrypts with the same key spec. A bad Base64 string,
     * a wrong key or a padding mismatch all surface as IllegalStateException, and callers treat
     * that as a corrupt stored list.
     */
    private String decrypt(String encryptedText) throws IllegalStateException {
        try {
            Cipher cipher = javax.crypto.Cipher.getInstance(ENCRYPTION_ALGORITHM);
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, ENCRYPTION_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.decode(encryptedText.getBytes())));
        } catch (IllegalBlockSizeException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (BadPaddingException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (InvalidKeyException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (NoSuchAlgorithmException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (NoSuchPaddingException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        } catch (Base64DecoderException in) {
            Log.e(getClass().getSimpleName(), "decryption of purchase preference failed", in);
            throw new IllegalStateException(in);
        }
    }


    /**
     * Builds a 128-bit AES key with KeyGenerator, giving it a SecureRandom seeded with the pass
     * bytes. A missing AES algorithm becomes an IllegalStateException thrown out of getInstance.
     */
    private static byte[] createRawKey(byte[] seed) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM);
            SecureRandom localSecureRandom = new SecureRandom();
            localSecureRandom.setSeed(seed);
            keyGenerator.init(KEY_LENGTH, localSecureRandom);
            SecretKey skey = keyGenerator.generateKey();
            byte[] raw = skey.getEncoded();
            return raw;
        } catch (NoSuchAlgorithmException e) {
            Log.e(PurchaseHelper.class.getSimpleName(), "generating key from device id failed", e);
            throw new IllegalStateException(e);
        }
    }


    /**
     * Draws a random long from the shared SecureRandom and records it, so that verifyPurchase can
     * match the response. The instance must come from getInstance, because that is where
     * secureRandom is set.
     */
    public long generateNonce() {
        long nonce = secureRandom.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }


    /**
     * verifyPurchase calls this only after every order has parsed. A nonce whose verification
     * failed earlier stays known.
     */
    public void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }


    public boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }


    /**
     * Verifies that the data was signed with the given signature, and returns
     * the verified purchases. The data is in JSON format and contains a nonce
     * (number used once) that we generated and that was signed (as part of the
     * whole data string) with a private key. The data also contains the
     * {@link PurchaseConstants.PurchaseState} and product
     * ID of the purchase.
     *
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the signature for the data, signed with the private key
     */
    public List<Purchase> verifyPurchase(String signedData, String signature) {
        List<Purchase> purchases;
        try {
            // Every IllegalArgumentException thrown inside this block turns into a null return, so
            // null data, a bad signature, an unknown nonce or a malformed order all give null.
            if (signedData == null) {
                Log.e(getClass().getSimpleName(), "signed data is null");
                throw new IllegalArgumentException();
            }

            boolean verified = false;
            // A null or empty signature skips the check and leaves verified false. The orders are
            // still parsed, but PURCHASED ones are then dropped below.
            if (!TextUtils.isEmpty(signature)) {
                StringBuffer keyBuffer = new StringBuffer();
                // Base64 text of an X.509-encoded public key, assembled in pieces and decoded by
                // generatePublicKey.
                keyBuffer.append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmW8D0p4x7f7XkDFg6oXwovp")
                        .append("iqoCZcipa6li8dCUKlfsTA9/Da6UIoEtocgi3NeO1cMbxgDyU4Z9EoryAwG5dJLpnSx6mHqtb0QxM")
                        .append("riYn78HL07Rrs19uPpu37VnQOFN4ENzIeWrpBwpC/yKS+pZmmbimbMxGQpoZaaNWfbBuhmQ2TuqIoGAfw")
                        .append("5gFtKdcgM53m6v9e95OQ/x1ZmF7/vJzdgWhK37tdioTHx8aYzJkHs2cluJR0ThUsN2blzY5z/gi+ml2jnZOuHK")
                        .append("Prq9Kq1o0EZsBUvgMvxhosKBWsWFaBtj7BR8jF+czXhc4d9JDnBeVgzX/+h4Pp0pqdKrp7cGKkwIDAQAB");

                final String base64EncodedPublicKey = keyBuffer.toString();
                // A malformed key makes generatePublicKey throw IllegalArgumentException, which
                // leads to a null return. A missing RSA algorithm throws RuntimeException, which
                // escapes this method.
                PublicKey key = generatePublicKey(base64EncodedPublicKey);
                verified = verify(key, signedData, signature);
                if (!verified) {
                    Log.w(getClass().getSimpleName(), "signature does not match data.");
                    throw new IllegalArgumentException();
                }
            }

            // The nonce starts at 0, so a parse failure logs 0. optLong also returns 0 when the
            // field is missing, and that data then passes only if 0 happens to be a known nonce.
            long nonce = 0L;
            JSONArray jTransactionsArray;
            int numTransactions = 0;

            try {
                JSONObject jObject = new JSONObject(signedData);
                nonce = jObject.optLong("nonce");
                jTransactionsArray = jObject.optJSONArray("orders");
                // Without an orders array the count stays 0. The nonce is still checked and
                // consumed, and an empty list is returned.
                if (jTransactionsArray != null) {
                    numTransactions = jTransactionsArray.length();
                }
            } catch (JSONException jsone) {
                Log.e(getClass().getSimpleName(), "Nonce not found: " + nonce);
                throw new IllegalArgumentException();
            }

            if (!isNonceKnown(nonce)) {
                Log.w(getClass().getSimpleName(), "Nonce not found: " + nonce);
                throw new IllegalArgumentException();
            }

            purchases = new ArrayList<Purchase>();
            for (int i = 0; i < numTransactions; i++) {
                try {
                    JSONObject jElement = jTransactionsArray.getJSONObject(i);
                    int response = jElement.getInt("purchaseState");
                    PurchaseConstants.PurchaseState purchaseState = PurchaseConstants.PurchaseState.valueOf(response);
                    String productId = jElement.getString("productId");
                    long purchaseTime = jElement.getLong("purchaseTime");
                    // notificationId is optional and stays null when it is absent.
                    String notifyId = null;
                    if (jElement.has("notificationId")) {
                        notifyId = jElement.getString("notificationId");
                    }
                    // Example: unsigned data with one PURCHASED order and one order in another
                    // state yields a list holding only the second. With a verified signature, both
                    // orders are kept.
                    if (purchaseState != PurchaseConstants.PurchaseState.PURCHASED || verified) {
                        purchases.add(new Purchase(purchaseState, notifyId, productId, purchaseTime));
                    }
                } catch (JSONException in) {
                    Log.e(getClass().getSimpleName(), "JSON exception: ", in);
                    throw new IllegalArgumentException();
                }
            }
            // The nonce is consumed only after every order has parsed, so a second delivery of the
            // same data is rejected with null.
            removeNonce(nonce);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        return purchases;
    }


    /**
     * Base64-decodes the text, then asks the RSA key factory for a public key from the X.509
     * encoding. Bad Base64 or a bad key spec is logged and rethrown as IllegalArgumentException. A
     * missing RSA algorithm is wrapped in RuntimeException.
     */
    protected PublicKey generatePublicKey(String encodedPublicKey) throws IllegalArgumentException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(getClass().getSimpleName(), "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(getClass().getSimpleName(), "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data. Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    protected boolean verify(PublicKey publicKey, String signedData, String signature) {
        boolean verified = false;
        try {
            // Every failure below is logged and reported as false rather than thrown. The data
            // bytes use the default charset, and the signature is Base64-decoded before the check.
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(getClass().getSimpleName(), "Signature verification failed.");
            } else {
                verified = true;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(getClass().getSimpleName(), "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(getClass().getSimpleName(), "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(getClass().getSimpleName(), "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(getClass().getSimpleName(), "Base64 decoding failed.");
        }
        return verified;
    }

    /**
     * Value object with no setters. Gson writes its fields into the encrypted list and reads them
     * back, and productId is the key that both storePurchase and the cache use.
     */
    public static class Purchase {

        private PurchaseConstants.PurchaseState purchaseState;
        private String notificationId;
        private String productId;
        private long purchaseTime;

        public Purchase(PurchaseConstants.PurchaseState purchaseState, String notificationId,
                        String productId, long purchaseTime) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }

        public PurchaseConstants.PurchaseState getPurchaseState() {
            return purchaseState;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getProductId() {
            return productId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }


    }

    /**
     * Record of one failed request. addError stores it as plain JSON through Gson.
     */
    public static class PurchaseError {
        private String request;
        private PurchaseConstants.ResponseCode responseCode;
        private String productId;
        private String errorMessage;
        private long purchaseErrorTime;


        public PurchaseError(String request, PurchaseConstants.ResponseCode responseCode,
                             String productId, String errorMessage, long purchaseErrorTime) {
            this.request = request;
            this.responseCode = responseCode;
            this.productId = productId;
            this.errorMessage = errorMessage;
            this.purchaseErrorTime = purchaseErrorTime;
        }

        public String getRequest() {
            return request;
        }

        public PurchaseConstants.ResponseCode getResponseCode() {
            return responseCode;
        }

        public String getProductId() {
            return productId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public long getPurchaseErrorTime() {
            return purchaseErrorTime;
        }

        @Override
        public String toString() {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            Date errorDate = new Date(purchaseErrorTime);

            StringBuilder builder = new StringBuilder();
            builder.append(dateFormat.format(errorDate)).append("-").append(timeFormat.format(errorDate));
            builder.append(": ").append(errorMessage);
            builder.append("\n(").append(request).append(", ").append(responseCode);
            if (productId != null) {
                builder.append(", ").append(productId);
            }
            builder.append(")");
            return builder.toString();
        }
    }
}
