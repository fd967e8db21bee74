/*
 * Robolectric tests of export, import and their purchase check. Before each test, four March 2024
 * readings are stored. The export helper drives ExportActivity: it picks 9 to 13 March, writes to
 * a folder on mounted external storage, and waits for a new file. The import helper drives
 * ImportActivity, selects every listed file, and returns the text of the result dialog. Both
 * helpers poll the main looper because the work finishes later, and assertions then check the file
 * contents, the import counts, the PDF page size and the prompts shown when the extension is
 * unpaid.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Purchases;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.data.Database;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListView;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportImportTest {

    /**
     * These are the positions of the formats in the format spinner: PDF 0, plain text 1 and CSV 2.
     */
    private static final int CSV = 2;
    private static final int PLAIN = 1;
    private static final int PDF = 0;

    private static Calendar march(int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.MARCH, day, hour, 0);
        return time;
    }

    @Before
    public void storeReadings() throws ReflectiveOperationException {
        // Resetting purchases makes each test start unpaid, so tests that export or import must
        // call setExImportPaid first.
        Purchases.reset();
        // The export writes to the external storage folder, which needs the storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Three readings fall on 10 to 12 March, inside the exported range; the 25 March reading
        // is outside it, so exports hold three readings.
        Readings.store(120, 80, 60, march(10, 8).getTime());
        Readings.store(140, 90, 70, march(11, 9).getTime());
        Readings.store(130, 85, 65, march(12, 10).getTime());
        Readings.store(160, 100, 90, march(25, 10).getTime());
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The check is polled up to 1000 times of 10 ms, about ten seconds. The final assertion
        // makes a timeout fail the test.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void pickDate(Activity activity, int button, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set on the dialog and then confirmed, which hands it to the activity.
        dialog.updateDate(2024, Calendar.MARCH, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File export(int format, boolean means, boolean distribution) throws Exception {
        // The same format is used both while picking the dates and for the export.
        return export(format, format, means, distribution);
    }

    /**
     * Exports the 9th to the 13th of March (the picked days keep the time of day), picked while
     * the first format is chosen, in the given format into a folder and returns the file.
     */
    private static File export(int firstFormat, int format, boolean means, boolean distribution) throws Exception {
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_formats)).setSelection(firstFormat);
        // The main looper is idled so the format selection takes effect before the dates are
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(activity, R.id.button_begininterval, 9);
        pickDate(activity, R.id.button_endinterval, 13);
        ((Spinner) activity.findViewById(R.id.spinner_formats)).setSelection(format);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.radio_sdcard).performClick();
        ((EditText) activity.findViewById(R.id.edittext_sdpath)).setText("bpexport");
        // The means, distribution and values checkboxes are set only for PDF and plain text.
        if (format != CSV) {
            ((CheckBox) activity.findViewById(R.id.checkbox_text_means)).setChecked(means);
            ((CheckBox) activity.findViewById(R.id.checkbox_text_distribution)).setChecked(distribution);
            ((CheckBox) activity.findViewById(R.id.checkbox_text_values)).setChecked(true);
        }
        final File folder = new File(Environment.getExternalStorageDirectory(), "bpexport");
        // The files already in the folder are counted first, so the wait ends only on a newly
        // written file even when earlier exports are present.
        final int before = folder.exists() ? folder.list().length : 0;
        activity.findViewById(R.id.button_export).performClick();
        // The export is done once the folder has a new file and the latest dialog has closed.
        idleUntil(() -> folder.exists() && folder.list().length > before && !ShadowDialog.getLatestDialog().isShowing());
        File newest = null;
        for (File file : folder.listFiles()) {
            // With >=, a later file in the listing wins when two have the same modification time.
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }

    /** Imports every .bpc file found and returns the result dialog's message. */
    private static String importAll() throws Exception {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_import);
        idleUntil(() -> list.getAdapter() != null);
        ShadowListView shadowList = shadowOf(list);
        // Every listed file is clicked so all are selected for import.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shadowList.performItemClick(i);
        }
        activity.findViewById(R.id.button_import).performClick();
        // The wait skips the progress dialog and ends once a non-progress dialog, the result, is
        // showing.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void csvExportOfARangeImportsBackAsDuplicatesOrReadings() throws Exception {
        Purchases.setExImportPaid();
        File file = export(CSV, false, false);
        assertTrue(file.getName(), file.getName().endsWith(".bpc"));
        List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
        // The file has one header line plus the three readings from 9 to 13 March.
        assertEquals(4, lines.size());
        // A line starts with the time in milliseconds, then systolic, diastolic and a pulse
        // written with a decimal.
        assertTrue(lines.get(1), lines.get(1).startsWith(march(10, 8).getTimeInMillis() + ",120,80,60.0,"));
        assertTrue(lines.get(3), lines.get(3).endsWith(",$$$"));

        // Right after the export, all three readings are still stored, so importing them finds
        // only duplicates.
        assertEquals("0 imported, 3 duplicates ignored, 0 failed.", importAll());
        // After deleting everything, the import brings back just the three exported readings and
        // not the 25 March one.
        new Database(RuntimeEnvironment.getApplication()).deleteAllMeasurements();
        assertEquals("3 imported, 0 duplicates ignored, 0 failed.", importAll());
        assertEquals(3, Readings.stored().size());
    }

    @Test
    public void aPickedRangeStaysWhenTheFormatChanges() throws Exception {
        Purchases.setExImportPaid();
        // The dates are picked while PDF is selected, and the export then runs as CSV; the line
        // count shows the range survived the format change.
        List<String> lines = Files.readAllLines(export(PDF, CSV, false, false).toPath(), Charset.defaultCharset());
        assertEquals(4, lines.size());
    }

    @Test
    public void anImportLineWithAnUnknownCodeCountsAsFailed() throws Exception {
        Purchases.setExImportPaid();
        File folder = new File(Environment.getExternalStorageDirectory(), "bpexport");
        folder.mkdirs();
        // The two lines differ in their position field, and the test expects one to import and one
        // to fail. Their 1 and 2 March times match no stored reading, so neither counts as a
        // duplicate.
        Files.write(new File(folder, "1_unknown.bpc").toPath(), java.util.Arrays.asList("header",
                march(1, 8).getTimeInMillis() + ",120,80,60.0,40.0,LA,SIT,-,0.0,,$$$",
                march(2, 8).getTimeInMillis() + ",125,82,61.0,43.0,LA,SI,-,0.0,,$$$"), Charset.defaultCharset());
        assertEquals("1 imported, 0 duplicates ignored, 1 failed.", importAll());
        // the imported reading keeps its pulse pressure, so importing the file again finds it
        assertEquals("0 imported, 1 duplicates ignored, 1 failed.", importAll());
    }

    @Test
    public void theImportScreenCanBeSavedWhileItsSearchRuns() {
        // The executor does nothing, so the import screen's background search never runs while the
        // screen is saved and torn down.
        ShadowPausedAsyncTask.overrideExecutor(search -> { });
        org.robolectric.android.controller.ActivityController<ImportActivity> controller =
                Robolectric.buildActivity(ImportActivity.class).setup();
        controller.saveInstanceState(new android.os.Bundle()).pause().stop().destroy();
        // After destroy, the dialog shown by the screen is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExportThatCannotWriteItsFileSaysSo() throws Exception {
        Purchases.setExImportPaid();
        // A plain file already takes the folder's name, so the export cannot create its folder
        // there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile());
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_formats)).setSelection(CSV);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.radio_sdcard).performClick();
        ((EditText) activity.findViewById(R.id.edittext_sdpath)).setText("blocked");
        activity.findViewById(R.id.button_export).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure is reported in a toast whose text starts with "Export failed: ".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
    }

    @Test
    public void plainTextExportHoldsMaxMeanAndMin() throws Exception {
        Purchases.setExImportPaid();
        String text = new String(Files.readAllBytes(export(PLAIN, true, false).toPath()));
        // The text is cut into sections between the Maximum, Mean, Minimum and Readings headings,
        // so each row is checked inside its own table.
        String max = text.substring(text.indexOf("Maximum"), text.indexOf(" Mean"));
        String mean = text.substring(text.indexOf(" Mean"), text.indexOf("Minimum"));
        String min = text.substring(text.indexOf("Minimum"), text.indexOf("Readings"));
        // The exported readings are all in the morning, at 8, 9 and 10 o'clock. The maximum is
        // 140/90/70, the mean is (120 + 140 + 130) / 3 = 130 with 85 and 65, and the minimum is
        // 120/80/60.
        assertTrue(max, max.contains("Morning       140.0      90.0       70.0"));
        assertTrue(mean, mean.contains("Morning       130.0      85.0       65.0"));
        assertTrue(min, min.contains("Morning       120.0      80.0       60.0"));
        // The distribution checkbox was left off, so that section is missing.
        assertFalse(text, text.contains("Distribution"));
        assertTrue(text, text.contains(" 140          90          70"));
        // The 160 reading lies outside the range and must not appear anywhere.
        assertFalse(text, text.contains("160"));
    }

    @Test
    public void pdfExportUsesThePaperSizeOfThePreferences() throws Exception {
        Purchases.setExImportPaid();
        de.nornenex.companion.commons.activities.preferences.ExportPreferencesActivity preferences =
                Robolectric.buildActivity(de.nornenex.companion.commons.activities.preferences.ExportPreferencesActivity.class)
                        .setup().get();
        android.preference.ListPreference paper = (android.preference.ListPreference) preferences
                .findPreference(preferences.getString(R.string.preferences_export_pdf_format_key));
        // Setting the value through the preference screen stores the paper size that the PDF
        // export reads.
        paper.setValue("Letter");

        PdfReader reader = new PdfReader(export(PDF, true, true).getAbsolutePath());
        Rectangle page = reader.getPageSize(1);
        // The height of page 1 must match Letter within half a point.
        assertEquals(PageSize.LETTER.getHeight(), page.getHeight(), 0.5);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers its pages from 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(i));
        }
        assertTrue(text.toString(), text.toString().contains("140"));
        assertTrue(text.toString(), text.toString().contains("Blood pressure report"));
        String first = new PdfTextExtractor(reader).getTextFromPage(1);
        // The first and last index match only if the text appears at most once on page 1; if it is
        // absent, both are -1.
        assertEquals(first, first.indexOf("www.vendor.example"), first.lastIndexOf("www.vendor.example"));
    }

    @Test
    public void unpaidExportAndImportAskForThePurchase() throws Exception {
        // Purchases were reset before the test, so the export click shows the purchase prompt
        // instead of exporting.
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        export.findViewById(R.id.button_export).performClick();
        assertEquals("Export is part of the export/import extension, which is not purchased yet.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ImportActivity importActivity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        importActivity.onImportClicked(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Import is part of the export/import extension, which is not purchased yet.",
                shadowOf(dialog).getMessage().toString());
        // Confirming the prompt starts PurchaseActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(importActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
