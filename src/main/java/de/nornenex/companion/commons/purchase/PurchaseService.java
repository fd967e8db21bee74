package de.nornenex.companion.commons.purchase;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.android.vending.billing.MarketBillingService;

import de.nornenex.companion.commons.Constants;
import de.nornenex.companion.commons.R;

import java.util.List;

/**
 * Talks to the store's billing service. Purchase screens bind it and request purchases;
 * {@link PurchaseHelper} starts it with {@link #ACTION_RESTORE_TRANSACTIONS} to restore the
 * purchases. Every answer is verified and stored by {@link PurchaseHelper}; a change is announced
 * with the broadcast {@link #ACTION_PURCHASE_CHANGED} and to the callback.
 */
public class PurchaseService extends Service {

    public static final String ACTION_RESTORE_TRANSACTIONS = "de.nornenex.purchase.RESTORE_TRANSACTIONS";
    public static final String ACTION_PURCHASE_CHANGED = "de.nornenex.intent.action.INAPP_PURCHASE_CHANGED";

    private final IBinder binder = new PurchaseBinder();
    private PurchaseCallback callback;

    public class PurchaseBinder extends Binder {
        public PurchaseService getService() {
            return PurchaseService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_RESTORE_TRANSACTIONS.equals(intent.getAction())
                && sendRequest(MarketBillingService.RESTORE_TRANSACTIONS, null)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(Constants.PREFS_KEY_PURCHASE_RESTORED, true).commit();
            onPurchaseChanged();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * @param callback the observer of this service, or null to remove it
     */
    public void setCallback(final PurchaseCallback callback) {
        this.callback = callback;
    }

    public void requestPurchase(final String productId) {
        if (sendRequest(MarketBillingService.REQUEST_PURCHASE, productId)) {
            onPurchaseChanged();
        }
    }

    /**
     * Sends one request with a fresh nonce and stores the purchases of a verified answer.
     *
     * @return false if the store refused the request or its answer failed verification
     */
    private boolean sendRequest(final String request, final String productId) {
        final PurchaseHelper helper = PurchaseHelper.getInstance(this);
        final Bundle requestBundle = new Bundle();
        requestBundle.putString(MarketBillingService.BILLING_REQUEST, request);
        requestBundle.putString(MarketBillingService.ITEM_ID, productId);
        requestBundle.putLong(MarketBillingService.NONCE, helper.generateNonce());

        final Bundle response = MarketBillingService.sendBillingRequest(requestBundle);
        final PurchaseConstants.ResponseCode responseCode = PurchaseConstants.ResponseCode.valueOf(
                response.getInt(MarketBillingService.RESPONSE_CODE, PurchaseConstants.ResponseCode.RESULT_ERROR.ordinal()));
        List<PurchaseHelper.Purchase> purchases = null;
        if (responseCode == PurchaseConstants.ResponseCode.RESULT_OK) {
            purchases = helper.verifyPurchase(response.getString(MarketBillingService.SIGNED_DATA),
                    response.getString(MarketBillingService.SIGNATURE));
        }
        if (purchases == null) {
            helper.addError(new PurchaseHelper.PurchaseError(request, responseCode, productId,
                    getString(R.string.purchase_request_failed), System.currentTimeMillis()));
            if (callback != null) {
                callback.onError();
            }
            return false;
        }
        for (final PurchaseHelper.Purchase purchase : purchases) {
            helper.storePurchase(purchase);
        }
        return true;
    }

    private void onPurchaseChanged() {
        sendBroadcast(new Intent(ACTION_PURCHASE_CHANGED));
        if (callback != null) {
            callback.onPurchasedStateChanged();
        }
    }
}
