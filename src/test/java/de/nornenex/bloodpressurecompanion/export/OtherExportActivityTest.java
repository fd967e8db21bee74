/*
 * Runs the export screen end to end: it exports readings from March 2024 as CSV, BPC and PDF,
 * saves provenance documents and posts them to a store, then reads the results back. export sets
 * the format and the date range through the screen's own dialogs, triggers the export menu item,
 * and waits until the path of a new shared file is added to the files-to-delete preference. The
 * work completes asynchronously, so every check polls with idle, which sleeps and drains the main
 * looper, until a file, a toast or a stored document appears or a count runs out.
 */
package de.nornenex.bloodpressurecompanion.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.export.gui.ExportActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import provenance.ProvenanceFormat;
import provstore.ProvStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherExportActivityTest {

    /**
     * Positions in the format spinner.
     */
    private static final int PDF = 0;
    private static final int CSV = 1;
    private static final int BPC = 2;

    /**
     * Holds the export and provenance settings that each test writes and reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static Calendar march(int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.MARCH, day, hour, 0);
        return time;
    }

    @Before
    public void storeReadings() throws ReflectiveOperationException {
        // FileProvider keeps the roots it read in a static cache, which would point into the
        // data folder of an earlier test
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Three readings fall inside the exported range from the 9th to the 13th. The one on the
        // 25th lies outside it and is the only one with 160/100/90.
        OtherReadings.store(120, 80, 60, march(10, 8).getTime());
        OtherReadings.store(140, 90, 70, march(11, 9).getTime());
        OtherReadings.store(130, 85, 65, march(12, 10).getTime());
        OtherReadings.store(160, 100, 90, march(25, 10).getTime());
    }

    /**
     * Each round sleeps 10 ms before draining the main looper, giving background work time to post
     * its results.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void pick(ExportActivity export, int label, int day) {
        // Clicking the label opens a date picker; setting the date and pressing its positive
        // button stores it as the start or end of the range.
        export.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, Calendar.MARCH, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Exports the 9th to the 13th of March in the given format and returns the file shared. */
    private File export(int format) throws InterruptedException {
        // The preference lists shared files separated by commas, and its value before the export
        // shows when a new file has been added.
        String before = prefs.getString("de.nornenex.prefs.filestodelete", "");
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) export.findViewById(R.id.format_spinner)).setSelection(format);
        shadowOf(Looper.getMainLooper()).idle();
        pick(export, R.id.start_date, 9);
        pick(export, R.id.end_date, 13);
        shadowOf(export).clickMenuItem(R.id.action_export);
        // Waits up to 1000 rounds, roughly ten seconds, for the list to change.
        for (int i = 0; i < 1000 && prefs.getString("de.nornenex.prefs.filestodelete", "").equals(before); i++) {
            idle(1);
        }
        String[] shared = prefs.getString("de.nornenex.prefs.filestodelete", "").split(",");
        // The last entry is the file that was just shared.
        return new File(shared[shared.length - 1]);
    }

    @Test
    public void theFilesHoldTheReadingsOfTheRangeOnly() throws Exception {
        List<String> csv = Files.readAllLines(export(CSV).toPath(), StandardCharsets.UTF_16);
        // Four lines, with the reading of the 10th at 8 o'clock at index 1 and the other two
        // readings of the range after it; nothing from the 25th.
        assertEquals(csv.toString(), 4, csv.size());
        assertTrue(csv.get(1), csv.get(1).contains(",120,80,"));
        assertFalse(csv.toString(), csv.toString().contains("160"));

        File bpc = export(BPC);
        assertTrue(bpc.getName(), bpc.getName().endsWith(".bpc"));
        // BPC files are written in UTF-16, like the CSV.
        List<String> lines = Files.readAllLines(bpc.toPath(), StandardCharsets.UTF_16);
        // A BPC line starts with the reading's time in milliseconds, followed by systolic,
        // diastolic and pulse.
        assertEquals(march(10, 8).getTimeInMillis() + ",120,80,60.0,40.0,LA,SI,-,-1.0,,$$$", lines.get(1));
        assertEquals(4, lines.size());

        PdfReader reader = new PdfReader(export(PDF).getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(i));
        }
        assertTrue(text.toString(), text.toString().contains("140"));
        assertFalse(text.toString(), text.toString().contains("160"));
    }

    @Test
    public void theProvenanceDocumentIsSavedForAValidEmailOnly() throws Exception {
        // commit writes synchronously, so the export below already sees provenance switched on.
        prefs.edit().putBoolean(context.getString(R.string.pref_key_provenance_enabled), true).commit();
        File exported = export(CSV);
        // Gives the provenance step time to finish before the checks.
        idle(50);
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "BloodPressureCompanion");
        assertFalse(new File(folder, exported.getName() + ".provn").exists());
        // Without an email the document is not stored, and the failure is shown with the code -1.
        assertTrue(ShadowToast.showedToast("The provenance document could not be stored (-1)"));

        prefs.edit().putString(context.getString(R.string.pref_key_provenance_email), "Someone@Example.org").commit();
        exported = export(CSV);
        File provenance = new File(folder, exported.getName() + ".provn");
        for (int i = 0; i < 1000 && !ShadowToast.showedToast("Provenance document stored"); i++) {
            idle(1);
        }
        String document = new String(Files.readAllBytes(provenance.toPath()));
        // The email appears in lower case in the document.
        assertTrue(document, document.contains("someone@example.org"));
        assertTrue(ShadowToast.showedToast("Provenance document stored"));
        // a format name of fewer than four letters is none that is known
        assertEquals(null, ProvenanceFormat.parseFormat("ttl"));
    }

    @Test
    public void aPostToTheStoreArrivesAndARefusedOneShowsItsStatus() throws Exception {
        // A local provenance store that accepts the given user and key; start returns the URL to
        // post to.
        ProvStore store = new ProvStore("me", "secret");
        prefs.edit().putBoolean(context.getString(R.string.pref_key_provenance_enabled), true)
                .putString(context.getString(R.string.pref_key_provenance_email), "me@example.org")
                .putBoolean(context.getString(R.string.pref_key_provstore_upload), true)
                .putString(context.getString(R.string.pref_key_provstore_url), store.start())
                .putString(context.getString(R.string.pref_key_provstore_user), "me")
                .putString(context.getString(R.string.pref_key_provstore_key), "secret").commit();
        try {
            export(CSV);
            for (int i = 0; i < 500 && store.getDocuments().isEmpty(); i++) {
                idle(1);
            }
            // Exactly one document arrived, and it holds the email.
            assertEquals(1, store.getDocuments().size());
            assertTrue(store.getDocuments().get(0), store.getDocuments().get(0).contains("me@example.org"));

            // With a wrong key the store answers 401: the toast shows that status and no document
            // is added.
            prefs.edit().putString(context.getString(R.string.pref_key_provstore_key), "wrong").commit();
            export(CSV);
            for (int i = 0; i < 500 && !ShadowToast.showedToast("The provenance document could not be stored (401)"); i++) {
                idle(1);
            }
            assertTrue(ShadowToast.showedToast("The provenance document could not be stored (401)"));
            assertEquals(1, store.getDocuments().size());
        } finally {
            store.stop();
        }

        // a store that answers 400, a bad request
        com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Status 400 with a length of -1 sends no body.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        refusing.start();
        prefs.edit().putString(context.getString(R.string.pref_key_provstore_url),
                "http://127.0.0.1:" + refusing.getAddress().getPort() + "/store/api/v0/documents/").commit();
        try {
            export(CSV);
            for (int i = 0; i < 500 && !ShadowToast.showedToast("The provenance document could not be stored (400)"); i++) {
                idle(1);
            }
            // The latest toast, not just any earlier one, must carry the 400 status.
            assertEquals("The provenance document could not be stored (400)", ShadowToast.getTextOfLatestToast());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void aReportThatCannotBeWrittenSaysSoAndIsNotShared() throws Exception {
        // A plain file takes the name shared-reports in the cache folder, so no folder of that
        // name can be made there and the report cannot be written.
        assertTrue(new File(context.getCacheDir(), "shared-reports").createNewFile());
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) export.findViewById(R.id.format_spinner)).setSelection(CSV);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(export).clickMenuItem(R.id.action_export);
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle(1);
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("The report could not be written: "));
        // No share activity is started after the failure.
        assertEquals(null, shadowOf(export).getNextStartedActivity());
    }
}
