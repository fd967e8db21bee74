/*
 * Finds exported measurement files on the device, lets the user check some of them, and passes the
 * checked files to a subclass's importMeasurements on a background thread. onCreate calls
 * setUpListView, which starts RetrieveBPCFilesTask; that task either restores the name-to-file map
 * from a saved bundle or walks the root, data and external storage directories, then builds the
 * checked list and restores any saved checks. When the in-app purchase is present, the import
 * button collects the checked files and runs ImportTask. ImportTask stores its counts in the
 * shared result field, which onPrepareDialog reads to fill the OK dialog. A purchase-change
 * receiver, registered only between onResume and onPause, keeps the lock icon on the import button
 * current.
 */
package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.CheckedArrayAdapter;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.Utils;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsImporter;
import de.nornenex.companion.commons.purchase.PurchaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractImportActivity extends AbstractExImportActivity {
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog, and onPrepareDialog refills
     * the OK message before every showing.
     */
    private static final int DIALOG_RESULT_OK = 0;
    private static final int DIALOG_RESULT_ERROR = 1;
    private static final int DIALOG_NOT_PURCHASED = 2;

    /**
     * Bundle keys for the saved name-to-file map and for the array of checked names.
     */
    private static final String KEY_FILES = "de.nornenex.bloodpressurecompanion.activities.import.files";
    private static final String KEY_CHECKED_FILES = "de.nornenex.bloodpressurecompanion.activities.import.checked";

    private CheckedArrayAdapter listAdapter;
    /**
     * Keyed by file name only, so two matching files with the same name in different folders keep
     * just the one put last.
     */
    private Map<String, File> bpcFiles;
    /**
     * Counts from the last import, written in ImportTask's background step and read by
     * onPrepareDialog; indexed by the importer's RESULT_ constants.
     */
    private List<Integer> result;
    /**
     * Kept in step with the adapter's checks by the click listener and reset whenever the adapter
     * is rebuilt or cleared; 0 disables the import button, above 0 enables it.
     */
    private int noOfCheckedItems = 0;
    private ProgressDialog progressDialog;

    private Button importButton;
    private ListView listView;

    /**
     * Runs on the ImportTask background thread; returns counts indexed by RESULT_IMPORTED,
     * RESULT_IGNORED and RESULT_FAILED, and a null return makes the error dialog show.
     */
    protected abstract List<Integer> importMeasurements(List<File> files);

    private BroadcastReceiver inAppPurchaseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateImportButtonDrawable();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import, R.layout.activity_import_lefties);

        Utils.setScreenDependentMargin(this,
                (RelativeLayout) findViewById(R.id.root));

        listView = (ListView) findViewById(R.id.listview_import);
        importButton = (Button) findViewById(R.id.button_import);

        setUpListView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause, so each resume must be
        // matched by a pause; unregistering a receiver that is not registered throws.
        IntentFilter inAppPurchaseIntentFilter = new IntentFilter();
        inAppPurchaseIntentFilter.addAction("de.nornenex.intent.action.INAPP_PURCHASE_CHANGED");
        registerReceiver(inAppPurchaseBroadcastReceiver, inAppPurchaseIntentFilter);

        // The purchase may have changed while paused, when no broadcast could arrive, so the icon
        // is recomputed on every resume.
        updateImportButtonDrawable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(inAppPurchaseBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the checked names and the found files, so a recreated activity can restore both
        // without searching again. While the first search still runs there is nothing to save,
        // and the recreated activity searches anew.
        if (listAdapter != null) {
            outState.putStringArray(KEY_CHECKED_FILES, listAdapter.getChecked());
            outState.putSerializable(KEY_FILES, (HashMap) bpcFiles);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A task that is still running finds its dialog already gone with this activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_RESULT_ERROR: {
                builder = configureBuilder(builder);
                builder.setMessage(R.string.import_result_dialog_errormessage);

                break;
            }

            case DIALOG_RESULT_OK: {
                builder = configureBuilder(builder);
                // An empty message at creation makes the dialog keep a message view, so
                // onPrepareDialog can set the real counts each time it is shown.
                builder.setMessage("");

                break;
            }

            case DIALOG_NOT_PURCHASED: {
                builder.setTitle(R.string.dialog_notpurchased_title);
                builder.setMessage(R.string.import_dialog_notpurchased_message);
                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // send the user to the purchase screen
                        startPurchaseActivity();

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            }

            default: {
                return super.onCreateDialog(id);
            }
        }

        return builder.create();
    }

    private AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        builder.setTitle(R.string.import_result_dialog_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // The format receives imported, ignored and failed in that order; for example, a
            // result of [5, 2, 0] fills the placeholders with 5, 2 and 0.
            case DIALOG_RESULT_OK: {
                ((AlertDialog) dialog).setMessage(
                        String.format(getString(R.string.import_result_dialog_okmessage),
                                result.get(AbstractMeasurementsImporter.RESULT_IMPORTED),
                                result.get(AbstractMeasurementsImporter.RESULT_IGNORED),
                                result.get(AbstractMeasurementsImporter.RESULT_FAILED)));
                break;
            }

            default: {
                super.onPrepareDialog(id, dialog);
            }
        }
    }

    public void onImportClicked(View view) {
        // Without the purchase, no files are read; only the purchase prompt appears.
        if(PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey())) {
            String[] checkedFilenames = listAdapter.getChecked();
            List<File> files = new ArrayList<File>();

            for (String filename : checkedFilenames) {
                // The names come from an adapter built from bpcFiles' keys, so each lookup finds
                // its file.
                files.add(bpcFiles.get(filename));
            }

            // Indeterminate and not cancelable; ImportTask's onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.import_measurements_progressdialog_title),
                    getString(R.string.import_measurements_progressdialog_message),
                    true,
                    false);

            // Only files[0] is read by the task, so the whole list goes as one argument.
            new ImportTask().execute(files);
        }else{
            showDialog(DIALOG_NOT_PURCHASED);
        }
    }

    public void onRefreshClicked(View view) {
        // A null bundle forces a new search and skips any saved map or checks.
        setUpListView(null);
    }

    /**
     * Later putAll calls overwrite earlier entries with the same name, so a match under external
     * storage wins over one with that name under root or data.
     */
    private Map<String, File> searchBPCFiles() {
        Map<String, File> bpcFiles = new HashMap<String, File>();

        bpcFiles.putAll(searchBPCFiles(Environment.getRootDirectory()));
        bpcFiles.putAll(searchBPCFiles(Environment.getDataDirectory()));
        bpcFiles.putAll(searchBPCFiles(Environment.getExternalStorageDirectory()));

        return bpcFiles;
    }

    /**
     * Walks directories recursively and tests a plain-file argument itself; returns the matches
     * keyed by name.
     */
    private Map<String, File> searchBPCFiles(File file) {
        Map<String, File> bpcFiles = new HashMap<String, File>();

        if(file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles gives null for a directory it cannot list, and such a directory is
            // skipped.
            if(files != null) {
                for (File f : file.listFiles()) {
                    if (f.isDirectory()) {
                        bpcFiles.putAll(searchBPCFiles(f));
                    } else {
                        if (checkBPCFile(f)) {
                            bpcFiles.put(f.getName(), f);
                        }
                    }
                }
            }
        } else if(checkBPCFile(file)) {
            bpcFiles.put(file.getName(), file);
        }

        return bpcFiles;
    }

    private boolean checkBPCFile(File file) {
        boolean endsWithBpc = false;

        // Matches only on a dot followed by the extension at the end of the name; with an
        // extension of "txt", "data.txt" matches but "datatxt" does not.
        if(file.getName().endsWith("." + getFileExtensionForPlainText())) {
            endsWithBpc = true;
        }

        return endsWithBpc;
    }

    private void updateImportButtonDrawable() {
        if(PurchaseHelper.getInstance(this).isPurchased(getInAppExImportKey())) {
            importButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The third argument places the lock icon at the right of the label.
            importButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources().getDrawable(android.R.drawable.ic_secure),
                    null);
        }
    }

    private void updateImportButtonState() {
        if(noOfCheckedItems == 0) {
            importButton.setEnabled(false);
        } else if(noOfCheckedItems > 0) {
            importButton.setEnabled(true);
        }
    }

    private void setUpListView(Bundle savedInstanceState) {
        // The progress dialog appears only when a full storage walk will run; restoring from the
        // bundle needs no wait.
        if(savedInstanceState == null ||
                savedInstanceState.getSerializable(KEY_FILES) == null) {
            progressDialog = ProgressDialog.show(this,
                    String.format(getString(R.string.import_searchfiles_progressdialog_title),
                            getFileExtensionForPlainText()),
                    getString(R.string.import_searchfiles_progressdialog_message),
                    true,
                    false);
        }

        // The bundle is handed through doInBackground to onPostExecute, which restores the checks
        // from it.
        new RetrieveBPCFilesTask().execute(savedInstanceState);
    }

    private class RetrieveBPCFilesTask extends AsyncTask<Bundle, Integer, Bundle> {
        @Override
        protected void onPostExecute(Bundle savedInstanceState) {
            // bpcFiles was assigned in doInBackground, which finishes before onPostExecute runs on
            // the main thread.
            List<String> filenames = new ArrayList<String>(bpcFiles.keySet());

            // the new adapter starts with nothing checked
            noOfCheckedItems = 0;

            listAdapter = new CheckedArrayAdapter(listView.getContext(),
                    R.layout.listitem_import,
                    R.id.textview_import,
                    filenames,
                    -1,
                    null);

            if(!filenames.isEmpty()) {
                listAdapter = new CheckedArrayAdapter(listView.getContext(),
                        R.layout.listitem_import,
                        R.id.textview_import,
                        filenames,
                        -1,
                        null);

                listView.setAdapter(listAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Toggles first, then reads the new state to decide whether the count goes
                        // up or down.
                        listAdapter.toggle(position);

                        if(listAdapter.isChecked(position)) {
                            noOfCheckedItems++;
                        } else {
                            noOfCheckedItems--;
                        }

                        updateImportButtonState();
                    }
                });

                if(savedInstanceState != null &&
                        savedInstanceState.getStringArray(KEY_CHECKED_FILES) != null) {
                    // The fresh adapter starts with nothing checked, so toggling each saved name
                    // once checks it, and each one adds to the count.
                    for(String checkedFilename :
                            savedInstanceState.getStringArray(KEY_CHECKED_FILES)) {
                        listAdapter.toggle(listAdapter.getPosition(checkedFilename));
                        noOfCheckedItems++;
                    }
                }
            } else {
                // A single message row naming the extension replaces the file list; the count
                // stays 0, so the import button is disabled.
                filenames.add(String.format(getString(R.string.import_nofilesfound),
                        getFileExtensionForPlainText()));
                listAdapter = new CheckedArrayAdapter(listView.getContext(),
                        R.layout.listitem_import_empty,
                        R.id.textview_import_empty,
                        filenames,
                        -1,
                        null);

                listView.setAdapter(listAdapter);
                // The message row is no file: a listener left from earlier found files must not
                // check it.
                listView.setOnItemClickListener(null);
            }

            // Applies the count after restoring saved checks, so a recreated screen with checked
            // files has the button enabled.
            updateImportButtonState();

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected Bundle doInBackground(Bundle... savedInstanceState) {
            // Reusing the saved map avoids walking storage again after the activity is recreated.
            if(savedInstanceState[0] != null &&
                    savedInstanceState[0].getSerializable(KEY_FILES) != null) {
                bpcFiles = (HashMap) savedInstanceState[0].getSerializable(KEY_FILES);
            } else {
                bpcFiles = searchBPCFiles();
            }

            // Returned unchanged so that onPostExecute receives the bundle.
            return savedInstanceState[0];
        }

    }

    private class ImportTask extends AsyncTask<List<File>, Integer, List<Integer>> {
        @Override
        protected void onPostExecute(List<Integer> result) {
            // Clears every check after each import, whether it succeeded or failed, so the same
            // files are not imported twice by accident.
            listAdapter.setAllChecked(false);
            noOfCheckedItems = 0;

            updateImportButtonState();

            // This is the import progress dialog shown in onImportClicked.
            progressDialog.dismiss();

            // A screen that was closed or turned meanwhile has no window left for the result.
            if (isFinishing() || isChangingConfigurations()) {
                return;
            }

            // A null result from importMeasurements selects the error dialog.
            if(result == null) {
                showDialog(AbstractImportActivity.DIALOG_RESULT_ERROR);
            } else {
                showDialog(AbstractImportActivity.DIALOG_RESULT_OK);
            }
        }

        @Override
        protected List<Integer> doInBackground(List<File>... files) {
            // Also stored in the field, because onPrepareDialog reads the field rather than the
            // onPostExecute argument.
            result = importMeasurements(files[0]);

            return result;
        }
    }
}
