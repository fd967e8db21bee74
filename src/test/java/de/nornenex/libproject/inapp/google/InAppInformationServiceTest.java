/*
 * Robolectric tests that run InAppInformationService once and read both the last broadcast action
 * and the purchase preferences it leaves. Without a shadow, the run ends with the fetching-done
 * broadcast and stores an empty SKU list and an encrypted empty purchase list. With
 * UnavailableStore shadowing MarketBillingService, it ends with fetching-failed and removes stored
 * purchases. forgetPurchases resets Purchases before each test so one test's state does not carry
 * into the next.
 */
package de.nornenex.libproject.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.vending.billing.MarketBillingService;

import de.nornenex.bloodpressurecompanion.Purchases;
import de.nornenex.libproject.inapp.PreferenceCipher;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class InAppInformationServiceTest {

    /**
     * Preference key under which the encrypted purchase list is stored.
     */
    private static final String PURCHASES = "de.nornenex.companion.commons.purchase.prefskeypurchases";

    /** Test-only: a store whose billing is not available. */
    @Implements(MarketBillingService.class)
    public static class UnavailableStore {
        @Implementation
        public static Bundle sendBillingRequest(Bundle request) {
            Bundle response = new Bundle();
            response.putInt(MarketBillingService.RESPONSE_CODE, 3);
            return response;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetPurchases() throws ReflectiveOperationException {
        Purchases.reset();
    }

    private String runAndGetBroadcast() {
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(InAppInformationService.class, new Intent()).create().handleIntent();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since it carries the final outcome.
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void theUnpaidStoreLeavesAnEmptyPurchaseList() {
        assertEquals("de.nornenex.companion.commons.purchase.fetchingdone", runAndGetBroadcast());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("[]", prefs.getString("de.nornenex.companion.commons.purchase.prefskeyskudetails", null));
        // Compares against "[]" encrypted with the same cipher. This passes only if encrypting the
        // same input gives the same string each time.
        assertEquals(PreferenceCipher.getInstance(context).encrypt("[]"), prefs.getString(PURCHASES, null));
    }

    @Test
    @Config(shadows = UnavailableStore.class, instrumentedPackages = "com.android.vending.billing")
    public void aFailingSetupLeavesNoPurchases() {
        // Seeds an old value so the test shows a failed run removes it, not merely that it never
        // wrote one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PURCHASES, "old").commit();
        assertEquals("de.nornenex.companion.commons.purchase.fetchingfailed", runAndGetBroadcast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains(PURCHASES));
    }
}
