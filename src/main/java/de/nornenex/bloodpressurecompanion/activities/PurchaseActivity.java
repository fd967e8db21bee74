/*
 * Supplies this app's in-app product ids, titles and description paths to the shared purchase
 * screen. These are read from three string-array resources. It also tells the base class which
 * activities to open for start, preferences and splash.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.preferences.PreferencesActivity;
import de.nornenex.companion.commons.purchase.AbstractPurchaseActivity;

public class PurchaseActivity extends AbstractPurchaseActivity {

    @Override
    protected String[] getProductIds() {
        // The array is read from resources again on every call, so changes to resources need no
        // code change here.
        String[] productIds = getResources().getStringArray(R.array.inappproduct_ids);
        return productIds;
    }

    @Override
    protected String[] getProductTitles() {
        String[] productTitles = getResources().getStringArray(R.array.inappproduct_title);
        return productTitles;
    }

    @Override
    protected String[] getProductDescriptionPaths() {
        String[] productDescs = getResources().getStringArray(R.array.inappproduct_descs);
        return productDescs;
    }

    @Override
    protected void startStartActivity() {
        // Uses the application context for the intent, like the other start methods here.
        this.startActivity(new Intent(getApplicationContext(), StartActivity.class));
    }

    @Override
    protected void startPreferencesActivity() {
        this.startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
    }

    @Override
    protected void startSplashActivity() {
        this.startActivity(new Intent(getApplicationContext(), SplashActivity.class));
    }
}
