/*
 * Robolectric tests of the purchase screen. In these tests the system's role is played by hand:
 * before each test, purchases are reset and the binder of a real PurchaseService is registered so
 * that binding reaches it. Restore requests that PurchaseHelper sends are run by starting the
 * service with the captured intent. Results are checked through PurchaseHelper, the saved restore
 * flag, the purchase-changed broadcast and the list text.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Purchases;
import de.nornenex.companion.commons.Constants;
import de.nornenex.companion.commons.purchase.PurchaseConstants;
import de.nornenex.companion.commons.purchase.PurchaseHelper;
import de.nornenex.companion.commons.purchase.PurchaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private Application app;
    private String product;

    /** Plays the system's part: a bind of PurchaseService reaches a running service. */
    @Before
    public void letBindingReachTheService() throws ReflectiveOperationException {
        // Resetting makes every test start with nothing purchased.
        Purchases.reset();
        app = RuntimeEnvironment.getApplication();
        product = app.getString(R.string.inapp_eximport);
        PurchaseService service = Robolectric.buildService(PurchaseService.class).create().get();
        // Registering the binder lets any bindService call for PurchaseService connect to this one
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PurchaseService.class), service.onBind(null));
    }

    /** Plays the system's part: runs the restore that PurchaseHelper asked for. */
    private void runRequestedRestore() {
        Intent restore = shadowOf(app).getNextStartedService();
        // Services started without an action are skipped until the restore request is found.
        while (restore.getAction() == null) {
            restore = shadowOf(app).getNextStartedService();
        }
        assertEquals("de.nornenex.purchase.RESTORE_TRANSACTIONS", restore.getAction());
        // The restore intent runs as a start command with flags 0 and start id 1, and the main
        // looper then delivers the results.
        Robolectric.buildService(PurchaseService.class, restore).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean purchaseChangedSent(Application app) {
        // The helper returns true if any broadcast so far carried the purchase-changed action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buyingThroughTheStoreStandInEndsCanceled() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        runRequestedRestore();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.PREFS_KEY_PURCHASE_RESTORED, false));
        // A restore marks the purchases as restored but does not buy the product.
        assertFalse(PurchaseHelper.getInstance(app).isPurchased(product));

        Button buy = (Button) activity.findViewById(R.id.button_purchase_purchase);
        // The buy button stays disabled until a product is selected in the list.
        assertFalse(buy.isEnabled());
        ListView list = (ListView) activity.findViewById(R.id.listView_purchase);
        shadowOf(list).performItemClick(0);
        assertTrue(buy.isEnabled());

        // Earlier broadcasts are cleared so the later check sees only the answer to the buy click.
        shadowOf(app).clearBroadcastIntents();
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PurchaseHelper.getInstance(app).isPurchased(product));
        // The buy ends canceled, so the product is still not purchased, and the list entry shows
        // the canceled state.
        assertEquals(PurchaseConstants.PurchaseState.CANCELED, PurchaseHelper.getInstance(app).getPurchase(product).getPurchaseState());
        assertTrue(purchaseChangedSent(app));
        String title = list.getAdapter().getItem(0).toString();
        assertTrue(title, title.startsWith("Export and import\nCanceled: "));

        // Shown with null, the error dialog lists "No errors so far." when no errors were
        // recorded.
        activity.showErrorDialog(null);
        ListView errors = (ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listview_purchaseerrors);
        assertEquals("No errors so far.", errors.getAdapter().getItem(0));
    }

    @Test
    public void theProductNamedByExportIsRequestedAtOnce() {
        Intent intent = new Intent(app, PurchaseActivity.class);
        // Naming the product in the extra makes the screen request it as soon as it starts. No
        // restore is run here, so the broadcast can only come from that request.
        intent.putExtra("de.nornenex.companion.commons.purchase.productid", product);
        Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the answer of the purchase request, before any restore
        assertTrue(purchaseChangedSent(app));
    }
}
