/*
 * Fetches in-app billing data in the background, caches it in the default shared preferences and
 * announces the outcome by broadcast. onHandleIntent clears the cached purchases, sets up a
 * BillingHelper and, once setup succeeds, queries the inventory. inventoryListener then stores the
 * SKU details as JSON and the purchases as JSON passed through PreferenceCipher, or removes both
 * keys on failure. Setup or query failure sends fetchingfailed; success sends fetchingdone.
 */
package de.nornenex.libproject.inapp.google;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import de.nornenex.libproject.inapp.PreferenceCipher;
import de.nornenex.libproject.inapp.R;
import de.nornenex.libproject.inapp.google.utils.BillingHelper;
import de.nornenex.libproject.inapp.google.utils.BillingResult;
import de.nornenex.libproject.inapp.google.utils.Inventory;
import de.nornenex.libproject.inapp.google.utils.Purchase;
import de.nornenex.libproject.inapp.google.utils.SkuDetails;
import de.nornenex.libproject.sharedresources.BillingKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppInformationService extends IntentService {

    public InAppInformationService() {
        super("Fetch in-app information service");
    }

    /**
     * Receives the async inventory result; it is shared by every intent this service handles.
     */
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory minv) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Both keys are dropped on failure, so a receiver of fetchingfailed finds no cached
            // details or purchases.
            if (! result.isSuccess()) {
                Log.e(getClass().getSimpleName(), "Fetching inventory failed: " + result);
                prefsEditor.remove("de.nornenex.companion.commons.purchase.prefskeyskudetails");
                prefsEditor.remove("de.nornenex.companion.commons.purchase.prefskeypurchases");
                prefsEditor.commit();
                sendBroadcast(new Intent("de.nornenex.companion.commons.purchase.fetchingfailed"));
            }
            else {
                Log.d(getClass().getSimpleName(), "Inventory successfully fetched: " + result);
                // Walks the full product list, not only the queried one; SKUs absent from the
                // inventory return null and are skipped, so either list may be empty and is then
                // stored as "[]".
                String[] allSkus = getResources().getStringArray(R.array.inappproduct_ids_all);
                List<SkuDetails> skuDetails = new ArrayList<>();
                List<Purchase> purchases = new ArrayList<>();
                for (String sku : allSkus) {
                    SkuDetails details = minv.getSkuDetails(sku);
                    if (details != null) skuDetails.add(details);
                    Purchase purch = minv.getPurchase(sku);
                    if (purch != null) purchases.add(purch); } Gson gson = new Gson();
                prefsEditor.putString("de.nornenex.companion.commons.purchase.prefskeyskudetails", gson.toJson(skuDetails));
                // purchases are stored in transformed form, not as plain JSON
                prefsEditor.putString("de.nornenex.companion.commons.purchase.prefskeypurchases", PreferenceCipher.getInstance(getApplicationContext()).encrypt(gson.toJson(purchases)));
                // commit writes synchronously, so the values are saved before the broadcast below
                // reaches any receiver.
                prefsEditor.commit();
                sendBroadcast(new Intent("de.nornenex.companion.commons.purchase.fetchingdone")); } }};

    @Override
    protected void onHandleIntent(Intent intent) {
        // Purchases are cleared before setup, so if setup fails no purchases stay cached, while
        // stored SKU details remain.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("de.nornenex.companion.commons.purchase.prefskeypurchases").commit();
        // The billing key is looked up by this app's package name.
        final BillingHelper billingHelper = new BillingHelper(this, BillingKeys.getKey(getPackageName()));
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(BillingResult result) {

                if (!result.isSuccess()) {
                    Log.e(getClass().getSimpleName(), "Setting up in-app billing failed: " + result);
                    sendBroadcast(new Intent("de.nornenex.companion.commons.purchase.fetchingfailed"));
                }
                else {
                    Log.d(getClass().getSimpleName(), "In-app billing successfully set up: " + result);
                    // true asks for SKU details as well as purchases, limited to the
                    // inappproduct_ids list.
                    billingHelper.queryInventoryAsync(true, Arrays.asList(getResources().getStringArray(R.array.inappproduct_ids)), inventoryListener); }
            }});
    }
}
