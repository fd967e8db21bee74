/*
 * Wraps the store's billing service in a setup call and an inventory query, and each calls its
 * listener before it returns. queryInventoryAsync sends a restore request with a random nonce. It
 * accepts the answer only if the answer echoes that nonce and its signature verifies with the
 * public key. It then adds each purchased order of a requested product to the inventory. An
 * unreadable answer turns the code into RESULT_ERROR, and the inventory keeps any purchases added
 * before the failure.
 */
package de.nornenex.libproject.inapp.google.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import de.nornenex.companion.commons.purchase.PurchaseConstants;

/**
 * Talks to the store's billing service: checks that billing is supported, then restores the
 * transactions. An order counts as purchased only when the store's answer carries a signature
 * that verifies with the public key given to the helper.
 */
public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    private final String publicKey;
    private final SecureRandom random = new SecureRandom();

    public BillingHelper(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Each request is a bundle with only the request name and the nonce; no item id is set.
     */
    private Bundle send(String request, long nonce) {
        Bundle bundle = new Bundle();
        bundle.putString(MarketBillingService.BILLING_REQUEST, request);
        bundle.putLong(MarketBillingService.NONCE, nonce);
        return MarketBillingService.sendBillingRequest(bundle);
    }

    /**
     * A missing response code is read as RESULT_ERROR, and any number outside the known codes also
     * maps to RESULT_ERROR.
     */
    private static PurchaseConstants.ResponseCode responseCode(Bundle response) {
        return PurchaseConstants.ResponseCode.valueOf(response.getInt(MarketBillingService.RESPONSE_CODE,
                PurchaseConstants.ResponseCode.RESULT_ERROR.ordinal()));
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Only the code of this answer is used and nothing is verified, so nonce 0 is sent.
        listener.onIabSetupFinished(new BillingResult(responseCode(send(MarketBillingService.CHECK_BILLING_SUPPORTED, 0L))));
    }

    /**
     * The store's billing service knows no product details, so only the purchases are asked for;
     * the listener is called before this returns.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        // The fresh random nonce ties the answer to this request, and an answer carrying any other
        // nonce is rejected below.
        long nonce = random.nextLong();
        Bundle response = send(MarketBillingService.RESTORE_TRANSACTIONS, nonce);
        PurchaseConstants.ResponseCode code = responseCode(response);
        Inventory inventory = new Inventory();
        if (code == PurchaseConstants.ResponseCode.RESULT_OK) {
            String signedData = response.getString(MarketBillingService.SIGNED_DATA);
            try {
                JSONObject data = new JSONObject(signedData);
                // A nonce mismatch yields RESULT_ERROR with an empty inventory. A failed signature
                // keeps RESULT_OK but also leaves the inventory empty.
                if (data.getLong("nonce") != nonce) {
                    code = PurchaseConstants.ResponseCode.RESULT_ERROR;
                } else if (isVerified(signedData, response.getString(MarketBillingService.SIGNATURE))) {
                    JSONArray orders = data.getJSONArray("orders");
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        // PurchaseState.valueOf throws IllegalArgumentException for an unknown
                        // state number. The catch below handles it, and it also ends the loop.
                        if (PurchaseConstants.PurchaseState.valueOf(order.getInt("purchaseState")) == PurchaseConstants.PurchaseState.PURCHASED
                                && skus.contains(order.getString("productId"))) {
                            inventory.addPurchase(new Purchase(order.getString("orderId"), order.getString("productId"), order.getLong("purchaseTime")));
                        }
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(getClass().getSimpleName(), "unreadable answer of the store", e);
                code = PurchaseConstants.ResponseCode.RESULT_ERROR;
            }
        }
        listener.onQueryInventoryFinished(new BillingResult(code), inventory);
    }

    private boolean isVerified(String signedData, String signature) {
        // Without a key or a signature nothing verifies, so no order is accepted.
        if (publicKey == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is read as Base64 of an X.509 encoded RSA public key. The signature is
            // checked as SHA1withRSA over the signed text's bytes in the default charset, and any
            // decoding or parsing failure returns false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "signature check failed", e);
            return false;
        }
    }
}
