/*
 * Runs the export screen: a two-tab pager shows a date-range fragment and an options fragment,
 * both created in the constructor and reached by each other through this activity's getters. The
 * export menu action calls startExport, which turns range, format and options into a
 * ReportExporter from the subclass's createExporter and hands it to ShareTask. ShareTask generates
 * the report off the main thread, offers the file through a share chooser and records its path in
 * preferences. When provenance is enabled, it then starts ProvenanceExportTask, which builds a
 * provenance document, optionally uploads it and saves it in the export folder.
 */
package app.export;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import storage.BackupStore;
import base.BaseActivity;
import androidx.legacy.app.FragmentPagerAdapter;
import app.report.ReportExporter;
import app.report.ReportRange;
import app.report.ReportSettings;
import app.report.StoredReport;
import res.AppStrings;
import de.nornenex.bloodpressurecompanion.R;
import provenance.ProvenanceDocumentBuilder;
import provenance.ProvenanceFormat;
import provenance.ProvenanceService;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public abstract class BaseExportActivity extends BaseActivity {
    /**
     * Shared with ExportOptionsFragment through getDateFragment; startExport and ShareTask read
     * the range and the format from it.
     */
    protected DateRangeFragment dateFragment;

    /**
     * The app-specific external Documents directory plus the export folder name;
     * ProvenanceExportTask saves its documents here.
     */
    private String getExportFilePath() {
        return this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + getString(AppStrings.export_folder);
    }

    private ExportOptionsFragment optionsFragment;

    private BackupStore store;

    private ReportExporter exporter;

    private enum ExportTarget {Local, ProvStore}

    private SharedPreferences prefs;

    /**
     * Returns the paper size picked on the options tab, not the export format held by the date
     * fragment.
     */
    private ReportSettings.PaperSize getSelectedFormat() {
        return optionsFragment.getSelectedFormat();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_export;
    }

    @Override
    protected int getToolbarId() {
        return R.id.export_title;
    }

    protected DateRangeFragment createDateFragment() {
        return new DateRangeFragment();
    }

    /**
     * Lazily creates the store through the subclass's createStore; the lock stops two concurrent
     * first calls from each creating one. DateRangeFragment.onCreate takes its store from here, so
     * it shares this activity's instance whichever of the two runs first.
     */
    protected BackupStore getStore() {
        synchronized (this) {
            if (store == null) {
                store = createStore();
            }
        }
        return store;
    }

    protected ExportOptionsFragment getOptionsFragment() {
        return optionsFragment;
    }

    protected DateRangeFragment getDateFragment() {
        return dateFragment;
    }

    /**
     * createDateFragment can be overridden and runs inside this constructor, before any subclass
     * field initializers. Both fragments exist before onCreate, so their own onCreate can fetch
     * each other through the getters.
     */
    public BaseExportActivity() {
        dateFragment = createDateFragment();
        optionsFragment = new ExportOptionsFragment();
    }

    /**
     * Builds the exporter from the displayed range, which is either a preset or the manual pick.
     * Title text and date come from preferences and default to empty and 0. Format 1 is the PDF,
     * 2 the CSV and 3 the importable .bpc file; DateRangeFragment resets other stored values to 1
     * when it is created.
     */
    public void startExport() {
        final Date startDate = dateFragment.getStartDate();
        final Date endDate = dateFragment.getEndDate();
        final int format = dateFragment.getFormat();
        switch (format) {
            case 1:
                final String titleText = prefs.getString(getString(AppStrings.pref_title_text), "");
                final long titleDate = prefs.getLong(getString(AppStrings.pref_title_date), 0L);
                exporter = createExporter(new ReportSettings(startDate, endDate, null, getSelectedFormat(), optionsFragment.getTextFlags(), optionsFragment.getGraphicsFlags(), titleText, titleDate), ReportExporter.DocumentType.PDF);
                break;
            case 2:
                exporter = createExporter(new ReportRange(startDate, endDate, null), ReportExporter.DocumentType.CSV);
                break;
            case 3:
                exporter = createExporter(new ReportRange(startDate, endDate, null), ReportExporter.DocumentType.IMPORTABLE);
                break;
        }
        // Kept in a field so onRequestPermissionsResult can rerun the same export; for a format
        // outside 1 to 3 the field keeps its previous exporter.
        new ShareTask().execute(exporter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        synchronized (this) {
            if (store == null) {
                store = createStore();
            }
        }

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Position 0 is the date tab and 1 the options tab; getItem hands out the constructor's
        // instances, which are the ones startExport reads.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(AppStrings.tab_date_range);
                    case 1:
                        return getString(AppStrings.tab_options);
                }
                return "";
            }

            @Override public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return dateFragment;
                    case 1:
                        return optionsFragment;
                }
                return null;
            }

            @Override public int getCount() {
                return 2;
            }
        };

        mViewPager.setAdapter(adapter);
        mViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_export) {
            result = true;
            startExport();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        // Reruns the stored exporter only when request code 0 returns with its first and second
        // permissions granted; any other outcome does nothing.
        if (code == 0 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
            new ShareTask().execute(exporter);
        }
    }

    protected abstract BackupStore createStore();

    protected abstract ReportExporter createExporter(ReportRange range, ReportExporter.DocumentType type);

    /**
     * onPreExecute shows a non-cancelable progress dialog, doInBackground calls generateReport on
     * a worker thread, and onPostExecute dismisses the dialog and either shares the file or shows
     * a message.
     */
    private class ShareTask extends AsyncTask<ReportExporter, Integer, StoredReport> {
        private ProgressDialog progress;

        private void shareFile(File out) {
            Intent target;
            target = new Intent();
            target.setAction(Intent.ACTION_SEND);
            // The MIME type follows the format held at sharing time: 1 gives PDF, 2 and 3 the
            // comma-separated type, and any other value sets no type.
            switch (dateFragment.getFormat()) {
                case 1:
                    target.setType("application/pdf");
                    break;
                case 3:
                case 2:
                    target.setType("text/comma-separated-values");
                    break;
            }
            // The authority, package name plus .fileprovider, must match a FileProvider declared
            // for the app or getUriForFile throws; the read grant lets the chosen app open the
            // content URI.
            target.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BaseExportActivity.this, BaseExportActivity.this.getPackageName() + ".fileprovider", out));
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            BaseExportActivity.this.startActivity(Intent.createChooser(target, BaseExportActivity.this.getString(AppStrings.share_chooser_title)));

            // Appends the path to a comma-separated list in preferences: an empty list becomes
            // just the path, otherwise a comma goes first, so two exports give /a.pdf,/b.csv.
            // commit writes synchronously.
            String toDelete = prefs.getString("de.nornenex.prefs.filestodelete", "");
            toDelete += (toDelete.isEmpty() ? "" : ",") + out.getAbsolutePath();

            prefs.edit().putString("de.nornenex.prefs.filestodelete", toDelete).commit();
        }

        @Override protected StoredReport doInBackground(ReportExporter... params) {
            return params[0].generateReport();
        }

        @Override protected void onPostExecute(StoredReport result) {
            progress.dismiss();
            // No file means no report was produced; the name, when present, carries the text shown
            // to the user.
            if (result.getFile() == null) {
                if (result.getName() != null) {
                    Toast.makeText(BaseExportActivity.this, result.getName(), Toast.LENGTH_LONG).show();
                }
                return;
            }

            final File out = result.getFile();
            shareFile(out);

            // Provenance and upload are both off unless their preferences are true, so the default
            // target is Local. The format string falls back to a default resource, and the task
            // receives the shared file's name and the report's date.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseExportActivity.this);
            if (prefs.getBoolean(getString(AppStrings.pref_provenance_enabled), false)) {
                final ExportTarget target = prefs.getBoolean(getString(AppStrings.pref_provstore_upload), false)
                                ? ExportTarget.ProvStore
                                : ExportTarget.Local;
                new ProvenanceExportTask(
                                ProvenanceFormat.parseFormat(prefs.getString(getString(AppStrings.pref_provenance_format), BaseExportActivity.this.getString(AppStrings.provenance_format_default))),
                                target, out.getName(), result.getDate())
                                    .execute();
            }
        }

        @Override protected void onPreExecute() {
            progress = new ProgressDialog(BaseExportActivity.this);
            progress.setMessage(BaseExportActivity.this.getString(AppStrings.export_progress_message));
            progress.setCancelable(false);
            progress.show();
        }
    }

    /**
     * doInBackground returns 0 on success, a three-digit HTTP status parsed from a failed upload,
     * or -1 for any other failure; onPostExecute shows that number in a short toast.
     */
    private class ProvenanceExportTask extends AsyncTask<Void, Integer, Integer> {
        private final ProvenanceFormat format;
        private final String fileName;
        private final Date date;
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        private final ExportTarget target;

        @Override protected Integer doInBackground(Void... voids) {
            try {
                final String document = new ProvenanceDocumentBuilder().buildProvenanceDocument("export", fileName, format, date, BaseExportActivity.this);
                // The exported file's full name plus .provn, so report.pdf becomes
                // report.pdf.provn.
                final String localFileName = fileName + ".provn";
                if (document == null) {
                    return -1;
                }

                // An IOException from sendDocument skips the local save below, so with ProvStore
                // the local save happens only after the send returns. User, key and server URL
                // come from preferences, defaulting to empty strings and a default URL resource.
                switch (target) {
                    case ProvStore:
                        String user = prefs.getString(getString(AppStrings.pref_provstore_user), "");
                        String secret = prefs.getString(getString(AppStrings.pref_provstore_key), "");
                        new ProvenanceService(prefs.getString(getString(AppStrings.pref_provstore_url), getString(AppStrings.provstore_url_default)))
                                .sendDocument(document, localFileName, format, user, secret);
                        break;
                    case Local:
                        break;
                    // Reached only if ExportTarget gains a value with no case here; this exception
                    // is not an IOException, so the handler below does not catch it.
                    default:
                        throw new UnsupportedOperationException();
                }

                new ProvenanceService().saveDocument(document, localFileName, getExportFilePath());

                return 0; /* 0, which is no HTTP status, marks success for onPostExecute */
            } catch (IOException e) {
                // When the cause's message ends in status code returned: and three digits, every
                // non-digit is stripped from the message, so status code returned: 404 becomes
                // 404. Any other IOException, or a cause without a message, gives -1.
                if (e.getCause() != null && e.getCause().getMessage() != null &&
                        Pattern.compile(".*status code returned: [0-9][0-9][0-9]").matcher(e.getCause().getMessage()).matches()) {
                    Integer status = Integer.valueOf(e.getCause().getMessage().replaceAll("[^0-9]", ""));
                    Log.e(getClass().getSimpleName(), "Failed to create or dispatch provenance document", e);
                    return status;
                } else {
                    Log.e(getClass().getSimpleName(), "Failed to create or dispatch provenance document", e);
                    return -1;
                }
            }
        }

        @Override protected void onPostExecute(Integer status) {
            final String message;
            if (status == 0) {
                message = getString(AppStrings.provenance_export_success);
            } else {
                message = String.format(getString(AppStrings.provenance_export_failure), status);
            }
            Toast.makeText(BaseExportActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        private ProvenanceExportTask(ProvenanceFormat format, ExportTarget target, String fileName, Date date) {
            this.format = format;
            this.target = target;
            this.fileName = fileName;
            this.date = date;
        }
    }
}
