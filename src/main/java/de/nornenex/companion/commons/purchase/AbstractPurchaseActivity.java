/*
 * Shows the add-ons a subclass offers as a single-choice list, lets the user buy the selected one,
 * and shows per-product details and a list of purchase errors in dialogs. In onResume it registers
 * a broadcast receiver, binds PurchaseService, builds the list from the subclass's parallel title,
 * id and description arrays, restores the last checked row and updates the purchase button. When
 * the service connects, this activity registers itself as the service's callback and the button is
 * re-evaluated. A product id passed as an intent extra is bought once, either in onResume or on
 * connection, whichever finds the service connected first. The checked row is saved to preferences
 * in onPause.
 */
package de.nornenex.companion.commons.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.nornenex.companion.commons.CheckedArrayAdapter;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.activities.AbstractActivity;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Activity displaying a list of available addons for purchase.
 *
 */
public abstract class AbstractPurchaseActivity extends AbstractActivity implements
        PurchaseCallback {

    /**
     * Preference key under which onPause stores the checked list position, or -1 when nothing is
     * checked; onResume reads it back to restore the selection.
     */
    private static final String PREFS_KEY_CURRENT_PRODUCT =
            "de.nornenex.speakcompanion.inaap.currentproduct";

    /**
     * Intent extra naming a product id to buy as soon as the purchase service is available,
     * without the user picking it from the list.
     */
    public static final String INTENT_EXTRA_PRODUCT_ID_TO_PURCHASE =
            "de.nornenex.companion.commons.purchase.productid";

    /**
     * Set true in onServiceConnected and false on disconnection; it is volatile because it is read
     * in onResume and in setPurchaseButtonState as well as in the connection callbacks.
     */
    protected volatile boolean isPurchaseServiceConnected = false;
    /**
     * Records whether bindService succeeded, so unbindPurchaseService only unbinds a connection
     * that was actually made.
     */
    private boolean isPurchaseServiceBound = false;

    // Ids for Dialogs
    private static final int NOTHING_CHECKED = -1;
    /**
     * Dialog ids that are zero or greater are product list positions, so the error dialog uses a
     * negative id; it shares the value -1 with NOTHING_CHECKED, but the two are used in different
     * places.
     */
    private static final int ERROR_DIALOG_ID = -1;

    /**
     * Found inside the error dialog's layout when that dialog is created, and filled with the
     * current errors each time the dialog is prepared.
     */
    private ListView errorListView;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; purchase() calls into
     * it.
     */
    protected PurchaseService purchaseService;

    private ListView listView;
    private Button purchaseButton;
    private Button errorMessageButton;
    /**
     * Holds the checked state of each row; getCheckedPosition reads the selection from it.
     */
    private ExtendedCheckedArrayAdapter listAdapter;
    /**
     * Static, and reassigned to the default shared preferences on every onResume before any read.
     */
    private static SharedPreferences prefs;

    /**
     * The three arrays are indexed in parallel: list position i stands for productIds[i],
     * productTitles[i] and productDescs[i], so the subclass must return arrays of equal length in
     * the same order.
     */
    private String[] productTitles;
    private String[] productDescs;
    private String[] productIds;

    /**
     * Cleared to null as soon as the purchase is started, so the same product is never requested
     * twice from a single launch.
     */
    private String productIdToPurchase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the intent extra is read here; all view setup happens in onResume.
        super.onCreate(savedInstanceState);

        // Check if a product shall be purchased directly (after calling from another activity)
        productIdToPurchase = this.getIntent().getStringExtra(INTENT_EXTRA_PRODUCT_ID_TO_PURCHASE);
    }

    /*
     * A broadcast receiver for informations about changing purchase states, which are sent by the
     * payment service. *
     */
    private BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any purchase change broadcast rebuilds the row titles with their purchase state and
            // re-checks whether the button may be enabled.
            refreshListView();
            setPurchaseButtonState();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
        // Registered in onResume and unregistered in onPause, so the list only reacts to purchase
        // changes while it is in the foreground.
        inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");

        registerReceiver(inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

        // A first resume binds the service, and the connection arrives later through
        // purchaseServiceConnection; on later resumes the service is already connected, so only
        // the button state is refreshed.
        if (!this.isPurchaseServiceConnected) {
            // bind the purchase service
            bindPurchaseService();
        } else {
            onMarketServiceConnected();
        }

        // Set layout
        this.setContentView(R.layout.activity_purchase, R.layout.activity_purchase_lefties);

        // Set margins dependent on screen type
        Utils.setScreenDependentMargin(this, (RelativeLayout) findViewById(R.id.root));

        // Fetched on every resume from the subclass's abstract methods; the adapter below and
        // refreshListView both index into these arrays.
        productTitles = getProductTitles();
        productDescs = getProductDescriptionPaths();
        productIds = getProductIds();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Buttons
        purchaseButton = (Button) findViewById(R.id.button_purchase_purchase);
        errorMessageButton = (Button) findViewById(R.id.button_purchase_errors);

        // List view
        listView = (ListView) findViewById(R.id.listView_purchase);
        // Titles and descriptions are given separately so each row can show a description below
        // its title; NOTHING_CHECKED and null are passed as the image view id and the icon list.
        listAdapter = new ExtendedCheckedArrayAdapter(this, R.layout.listitem_purchase,
                R.id.checkedtextview_purchase, Arrays.asList(productTitles),
                Arrays.asList(productDescs), NOTHING_CHECKED, null);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toggle keeps at most one row checked, so a click either selects this row alone
                // or clears the selection.
                listAdapter.toggle(position);
                setPurchaseButtonState();
            }
        });

        // A long press opens the details dialog, using the list position itself as the dialog id,
        // which is why product dialogs use ids of zero or more.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog(position);
                return true;
            }
        });

        // Check lastly active entry
        int checked = prefs.getInt(PREFS_KEY_CURRENT_PRODUCT, -1);
        // For example, a stored 2 checks the third row again, while the default -1 leaves
        // everything unchecked.
        if (checked != -1)
            listAdapter.toggle(checked);

        // Titles are refreshed before the button state so the list already shows each product's
        // purchase state when the user sees it.
        this.refreshListView();
        this.setPurchaseButtonState();

        // The lock on the class serialises this check with the same block in onServiceConnected,
        // so only one of them starts the purchase and then clears productIdToPurchase.
        synchronized (AbstractPurchaseActivity.class) {
            if (productIdToPurchase != null && this.isPurchaseServiceConnected) {
                purchase(productIdToPurchase);
                productIdToPurchase = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.activity_purchase, menu);
        return true;
    }

    /**
     * Managed dialogs are built once per id here; onPrepareDialog fills in the message and the
     * negative button before each display.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (id >= 0) {

            // The id doubles as an index into the product arrays; the message is left empty
            // because onPrepareDialog sets it.
            PurchaseHelper.Purchase purchase =
                    PurchaseHelper.getInstance(this).getPurchase(this.getProductIds()[id]);
            if (purchase == null)
                builder.setTitle(this.getProductTitles()[id]);
            else
                builder.setTitle(this.getProductTitles()[id]);
            builder.setIcon(R.drawable.ic_menu_about)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setMessage("")
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
        } else {
            // Any other negative id, such as -3 or -4 from the service callbacks, is passed on to
            // the superclass.
            if (id == ERROR_DIALOG_ID) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_purchaseerrors, null);

                this.errorListView = (ListView) layout.findViewById(R.id.listview_purchaseerrors);

                final Activity activity = this;

                // The error dialog offers a mail button that sends the fixed problem text followed
                // by every recorded error, one per line.
                builder.setTitle(R.string.purchase_errors)
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.sendmail, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                StringBuilder builder = new StringBuilder();
                                builder.append(getString(R.string.purchase_problemmailbody))
                                        .append("\n\n\n\n").append(
                                                getString(R.string.purchase_errormailbody));
                                for (String error : PurchaseHelper.getInstance(activity)
                                        .getErrorsAsString()) {
                                    builder.append(error).append("\n");
                                }
                                sendMail(builder.toString());
                            }
                        });
            } else
                return super.onCreateDialog(id);
        }
        return builder.create();
    }

    /**
     * Runs before each display of a managed dialog, so the texts and the button actions reflect
     * the purchase state at that moment.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        if (id >= 0) {

            // Get message
            String message;

            PurchaseHelper.Purchase purchase =
                    PurchaseHelper.getInstance(this).getPurchase(this.getProductIds()[id]);
            // With no purchase record, the text depends on whether the purchase button is enabled,
            // and the negative button becomes a purchase button that is only enabled under that
            // same condition.
            if (purchase == null) {

                // Adjust texts
                if (purchaseButton.isEnabled())
                    message =
                            String.format(getString(R.string.purchase_details_notyetpurchased),
                                    getProductTitles()[id]);
                else
                    message =
                            String.format(getString(R.string.purchase_details_notyetpurchasederror),
                                    getProductTitles()[id]);
                // Turn the negative button into a purchase button
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setText(
                        R.string.purchasenow);

                final Activity activity = this;

                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ((AbstractPurchaseActivity) activity).purchase(getProductIds()[id]);
                            }
                        });

                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setEnabled(
                        purchaseButton.isEnabled());

            } else {

                DateFormat dateFormat =
                        DateFormat.getDateInstance(java.text.DateFormat.SHORT);
                DateFormat timeFormat =
                        DateFormat.getTimeInstance(java.text.DateFormat.SHORT);

                // With a purchase record, the message gives the product title, the purchase date
                // and time in short form, and a hint; purchased and non-purchased states use
                // different texts, and the negative button offers a mail instead.
                if (purchase.getPurchaseState() == PurchaseConstants.PurchaseState.PURCHASED)
                    message =
                            String.format(getString(R.string.purchase_details_successful),
                                    getProductTitles()[id],
                                    dateFormat.format(new Date(purchase.getPurchaseTime())),
                                    timeFormat
                                            .format(new Date(purchase.getPurchaseTime())),
                                    getString(R.string.purchase_sendhint));
                else
                    message = String.format(getString(R.string.purchase_details_canceled), getProductTitles()[id],
                            dateFormat.format(new Date(purchase.getPurchaseTime())), timeFormat
                                    .format(new Date(purchase.getPurchaseTime())),
                            getString(R.string.purchase_sendhint));

                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setText(
                        R.string.sendmail);

                final Activity activity = this;

                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ((AbstractPurchaseActivity) activity)
                                        .sendMail(getString(R.string.purchase_problemmailbody));
                            }
                        });
            }

            ((AlertDialog) dialog).setMessage(message);

        } else {
            if (id == ERROR_DIALOG_ID) {
                List<String> errors =
                        PurchaseHelper.getInstance(this).getErrorsAsString();
                // If no errors are recorded, a single placeholder entry is added so the list is
                // not blank.
                if (errors.isEmpty())
                    errors.add(getString(R.string.purchase_noerrors));
                errorListView.setAdapter(new ArrayAdapter<String>(this,
                        R.layout.listitem_purchaseerror, R.id.textview_purchaseerror, errors));
                // Tapping an entry shows the error dialog again, which runs this preparation once
                // more.
                errorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                        errors.get(pos);
                        showDialog(ERROR_DIALOG_ID);

                    }
                });
            } else
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * The three menu entries are delegated to the subclass's navigation methods; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.menu_activity_start) {

            startStartActivity();
            handled = true;

        } else if (item.getItemId() == R.id.menu_activity_restart) {

            startSplashActivity();
            handled = true;

        } else if (item.getItemId() == R.id.menu_activity_preferences) {

            startPreferencesActivity();
            handled = true;

        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.unregisterReceiver(this.inAppPurchaseBroadcastReceiver);

        // commit writes synchronously, so the checked position is stored before the activity
        // leaves the foreground; getCheckedPosition gives -1 when nothing is checked.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_KEY_CURRENT_PRODUCT, getCheckedPosition());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding happens only here, not in onPause, so the connection survives while the
        // activity is merely paused.
        unbindPurchaseService();
    }

    // PurchaseCallback methods

    @Override
    public void onMarketServiceConnected() {

        // Connection state is tracked by the ServiceConnection; this callback only re-evaluates
        // the purchase button.
        this.setPurchaseButtonState();
    }

    @Override
    public void onMarketServiceDisconnected() {
        // Dialog -3 has no case here and is built by the superclass; the flag is cleared so the
        // button is disabled on its next update.
        showDialog(-3);
        this.isPurchaseServiceConnected = false;
    }

    @Override
    public void startMarketActivity(PendingIntent activityPendingIntent) {

        try {
            // An empty fill-in intent and zero flags start the pending intent as given; if it
            // cannot be sent, dialog -4 is shown through the superclass.
            startIntentSender(activityPendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            showDialog(-4);
        }
    }

    @Override
    public void onPurchasedStateChanged() {

        // The list is refreshed only when this preference flag has been set to true; otherwise the
        // callback has no visible effect.
        if (prefs.getBoolean("de.nornenex.prefs.pruchaserestored", false)) {
            this.refreshListView();
            this.setPurchaseButtonState();
        }
    }

    @Override
    public void onError() {
        // The error button is enabled only after the service reports an error; nothing here
        // disables it again.
        errorMessageButton.setEnabled(true);
    }

    /**
     * Called from layout.
     *
     * @param view
     *            The view which called the method.
     */
    public void onPurchaseClicked(View view) {
        // Relies on a row being checked; setPurchaseButtonState disables the button whenever
        // getCheckedPosition returns NOTHING_CHECKED.
        purchase(productIds[getCheckedPosition()]);
    }

    public void purchase(String productId) {
        // The button is disabled before the request so a second tap cannot send another request
        // while this one is pending.
        purchaseButton.setEnabled(false);
        purchaseService.requestPurchase(productId);
    }

    public void showErrorDialog(View view) {
        showDialog(ERROR_DIALOG_ID);
    }

    /* Private helper methods */

    /**
     * Binds the payment service.
     */
    private void bindPurchaseService() {
        // BIND_AUTO_CREATE starts the service if needed; when bindService returns false, dialog -3
        // is shown instead and no unbind will be attempted.
        this.isPurchaseServiceBound =
                this.bindService(new Intent(this, PurchaseService.class), purchaseServiceConnection,
                        Context.BIND_AUTO_CREATE);
        if (this.isPurchaseServiceBound)
            return;

        showDialog(-3);
    }

    private void unbindPurchaseService() {
        if (this.isPurchaseServiceBound) {
            this.unbindService(purchaseServiceConnection);
            this.isPurchaseServiceBound = false;
        }
    }

    /**
     * Refreshes the list view and changes its content based on current purchased state and
     * previously requested purchases.
     */
    private void refreshListView() {

        // Works on a copy so the plain titles stay unchanged and each refresh starts from them
        // again.
        String[] clonedPorductTitles = productTitles.clone();
        Map<String, PurchaseHelper.Purchase> purchases =
                PurchaseHelper.getInstance(this).getPurchases();

        for (int i = 0; i < clonedPorductTitles.length; i++) {
            if (purchases.containsKey(productIds[i])) {
                PurchaseHelper.Purchase purchase = purchases.get(productIds[i]);

                if (purchase.getPurchaseState() != PurchaseConstants.PurchaseState.PURCHASED) {
                    clonedPorductTitles[i] = clonedPorductTitles[i];
                }

                DateFormat dateFormat =
                        DateFormat.getDateInstance(java.text.DateFormat.SHORT);
                DateFormat timeFormat =
                        DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
                // A product with a purchase record gets a second line, for example
                // "Title\nPurchased: <short date> - <short time>", using the state name from
                // getUserFriendlyPurchaseState.
                clonedPorductTitles[i] +=
                        "\n" + getUserFriendlyPurchaseState(purchase.getPurchaseState()) + ": "
                                + dateFormat.format(new Date(purchase.getPurchaseTime()))
                                + " - "
                                + timeFormat.format(new Date(purchase.getPurchaseTime()));
            } else {
                clonedPorductTitles[i] = clonedPorductTitles[i];
            }
        }

        // Set the title of the listview entries
        listAdapter.updateTexts(Arrays.asList(clonedPorductTitles));
    }

    /**
     * The button is enabled only when a row is checked, its product is not yet purchased and the
     * service is connected; otherwise it is disabled.
     */
    private void setPurchaseButtonState() {
        if (this.getCheckedPosition() == NOTHING_CHECKED) {
            purchaseButton.setEnabled(false);
        } else {
            // Set enabled if it is not yet purchased
            purchaseButton.setEnabled(!PurchaseHelper.getInstance(this)
                    .isPurchased(productIds[getCheckedPosition()]) && this.isPurchaseServiceConnected);
        }
    }

    /**
     * With checked positions [3] this returns 3; with an empty list it returns NOTHING_CHECKED
     * (-1). Only the first entry counts, since toggle keeps at most one.
     */
    private int getCheckedPosition() {
        return listAdapter.getCheckedPositions().size() > 0 ? listAdapter.getCheckedPositions()
                .get(0) : NOTHING_CHECKED;
    }

    /*
     * ServiceConnection for the payment service. *
     */
    private ServiceConnection purchaseServiceConnection = new ServiceConnection() {

        // A null binder is treated as a failed connection and shows dialog -3; otherwise the
        // service gets this activity as its callback and a pending product id from the intent is
        // bought.
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {

                synchronized (AbstractPurchaseActivity.class) {
                    purchaseService = ((PurchaseService.PurchaseBinder) service).getService();
                    purchaseService.setCallback(AbstractPurchaseActivity.this);
                    isPurchaseServiceConnected = true;
                    setPurchaseButtonState();

                    if (productIdToPurchase != null) {
                        purchase(productIdToPurchase);
                        productIdToPurchase = null;
                    }
                }

            } else
                showDialog(-3);
        }

        // The callback is removed before the reference is dropped, and the button is disabled
        // through setPurchaseButtonState because the connected flag is now false.
        public void onServiceDisconnected(ComponentName name) {

            purchaseService.setCallback(null);
            purchaseService = null;

            isPurchaseServiceConnected = false;
            setPurchaseButtonState();
        }
    };

    /**
     * Maps the three known states to strings; any other state is shown with the "na" string.
     */
    private String getUserFriendlyPurchaseState(PurchaseConstants.PurchaseState state) {
        String userFriendlyState;

        switch (state) {
            case PURCHASED:
                userFriendlyState = getString(R.string.purchased);
                break;

            case CANCELED:
                userFriendlyState = getString(R.string.canceled);
                break;

            case REFUNDED:
                userFriendlyState = getString(R.string.refunded);
                break;
            default:
                userFriendlyState = getString(R.string.na);
                break;
        }
        return userFriendlyState;
    }

    /**
     * Adds a description line to each row, renders purchased products as checked but disabled, and
     * limits the selection to one row.
     */
    private class ExtendedCheckedArrayAdapter extends CheckedArrayAdapter {

        private Context context;
        private List<String> descriptions;

        public ExtendedCheckedArrayAdapter(Context context, int resource, int textViewResourceId,
                                           List<String> texts, List<String> descriptions, int imageViewResourceId,
                                           List<Integer> iconIds) {
            super(context, resource, textViewResourceId, texts, imageViewResourceId, iconIds);

            this.context = context;
            this.descriptions = descriptions;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View returnView = convertView;
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (returnView == null) {

                returnView = inflater.inflate(R.layout.listitem_purchase, parent, false);
            }

            // The superclass fills in the title and check mark first; the purchased-state override
            // and the description are then applied on top of that.
            returnView = super.getView(position, returnView, parent);

            // A purchased product is shown as checked but cannot be tapped, and its stored checked
            // flag is set to false so it never counts as the selection and cannot enable the
            // purchase button.
            if (PurchaseHelper.getInstance(context)
                    .isPurchased(productIds[position])) {
                CheckedTextView c =
                        (CheckedTextView) returnView.findViewById(textViewResourceId);
                c.setChecked(true);
                c.setEnabled(false);

                this.checked.remove(position);
                this.checked.add(position, false);
            }

            TextView d = (TextView) returnView.findViewById(R.id.textview_purchase_desc);
            d.setText(descriptions.get(position));

            return returnView;
        }

        /**
         * For example, with row 3 checked, toggling row 1 clears all rows and checks row 1, while
         * toggling row 3 again just unchecks it, leaving nothing checked.
         */
        @Override
        public void toggle(int position) {
            Boolean tmpChecked = this.checked.get(position);

            if (!tmpChecked)
                setAllChecked(false);

            this.checked.remove(position);
            this.checked.add(position, !tmpChecked);
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the row texts with the given list and redraws; refreshListView calls it with
         * the titles plus their purchase state.
         */
        public synchronized void updateTexts(List<String> newTexts) {
            this.texts = newTexts;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Opens a chooser for a plain-text ACTION_SEND with the recipient and subject taken from
     * string resources and the given body as the text.
     */
    private void sendMail(String body) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.developermailaddress)});

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.purchase_mail_subject));

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.purchase_mail_title)));

    }

    /**
     * Row titles in list order; each entry must match productIds at the same index.
     */
    protected abstract String[] getProductTitles();

    /**
     * Ids passed to the purchase service and looked up in PurchaseHelper; the index matches the
     * title at the same position.
     */
    protected abstract String[] getProductIds();

    /**
     * Each entry is put into the row's description TextView as given, at the same index as its
     * product.
     */
    protected abstract String[] getProductDescriptionPaths();

    protected abstract void startStartActivity();

    protected abstract void startSplashActivity();

    protected abstract void startPreferencesActivity();

}
