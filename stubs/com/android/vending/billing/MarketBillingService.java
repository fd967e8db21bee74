/*
 * Stand-in for the store's in-app billing service, which is not rebuilt here. It answers in the
 * store's own message shape (signed data with nonce and orders) and always unpaid: billing is
 * supported, a purchase request comes back canceled, a restore returns no purchases. Its answers
 * carry no signature.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketBillingService {

    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String NONCE = "NONCE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String SIGNED_DATA = "inapp_signed_data";
    public static final String SIGNATURE = "inapp_signature";

    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";

    /** The store's response codes this stand-in gives: 0 ok, 5 developer error. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    /** The store's purchase state for a canceled order. */
    private static final int PURCHASE_STATE_CANCELED = 1;

    private static int notificationCounter = 0;

    private MarketBillingService() {
    }

    public static Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String type = request.getString(BILLING_REQUEST);
        JSONArray orders = new JSONArray();
        if (CHECK_BILLING_SUPPORTED.equals(type)) {
            response.putInt(RESPONSE_CODE, RESULT_OK);
            return response;
        }
        try {
            if (REQUEST_PURCHASE.equals(type)) {
                JSONObject order = new JSONObject();
                order.put("notificationId", "standin-" + (++notificationCounter));
                order.put("orderId", "standin-order-" + notificationCounter);
                order.put("productId", request.getString(ITEM_ID));
                order.put("purchaseTime", System.currentTimeMillis());
                order.put("purchaseState", PURCHASE_STATE_CANCELED);
                orders.put(order);
            } else if (!RESTORE_TRANSACTIONS.equals(type)) {
                response.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
                return response;
            }
            JSONObject signedData = new JSONObject();
            signedData.put("nonce", request.getLong(NONCE));
            signedData.put("orders", orders);
            response.putInt(RESPONSE_CODE, RESULT_OK);
            response.putString(SIGNED_DATA, signedData.toString());
            response.putString(SIGNATURE, "");
        } catch (JSONException e) {
            response.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
        }
        return response;
    }
}
