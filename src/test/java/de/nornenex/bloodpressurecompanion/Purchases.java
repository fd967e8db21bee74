package de.nornenex.bloodpressurecompanion;

import android.content.Context;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.Constants;
import de.nornenex.companion.commons.purchase.PurchaseConstants;
import de.nornenex.companion.commons.purchase.PurchaseHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Test helper for the purchase check, which stays in force in the app. */
public final class Purchases {

    private Purchases() {
    }

    /** Forgets PurchaseHelper's static state, which would outlive the application of a test. */
    public static void reset() throws ReflectiveOperationException {
        for (String name : new String[] {"instance", "purchases"}) {
            Field field = PurchaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Marks the purchases as restored and the export and import product as bought. */
    public static void setExImportPaid() throws ReflectiveOperationException {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREFS_KEY_PURCHASE_RESTORED, true).commit();
        PurchaseHelper.getInstance(context).storePurchase(new PurchaseHelper.Purchase(
                PurchaseConstants.PurchaseState.PURCHASED, null, context.getString(R.string.inapp_eximport),
                System.currentTimeMillis()));
    }
}
