/*
 * Robolectric tests of sharing and of the help screen. The share helper starts ShareActivity with
 * an optional intent and selects a template. It presses share and unwraps the ACTION_SEND intent
 * from the chooser to return its text. The tests cover a reading passed as an extra, the latest
 * stored reading when no extra is given, and the message for an empty store. The last test checks
 * that the help page is loaded from the assets.
 */
package de.nornenex.bloodpressurecompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.Readings;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Shares with the given template and returns the text handed to Android's chooser. */
    private static String share(Intent intent, int template) {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_templates)).setSelection(template);
        // The main looper is idled so the template selection applies before sharing.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onShareClicked(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, and the shared text is taken from that inner
        // intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesTheChosenReadingWithItsDetails() {
        BloodPressure bp = Readings.reading(128, 84, 66, new Date());
        // Position code ST appears in the detailed text as "Standing".
        bp.setPosition("ST");
        bp.setComment("after coffee");
        bp.setDevice("Cuff A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("de.nornenex.companion.commons.measurement.share", bp);

        // Template 2 is the detailed text, with the values, pulse, location, device, position and,
        // after a blank line, the comment.
        String text = share(intent, 2);
        assertTrue(text, text.contains("128/84 mmHg"));
        assertTrue(text, text.contains("66 1/min"));
        assertTrue(text, text.contains("Measurement Left arm with Cuff A"));
        assertTrue(text, text.contains("Position: Standing"));
        assertTrue(text, text.endsWith("\n\nafter coffee"));
    }

    @Test
    public void withoutExtraTheLatestReadingIsShared() {
        // The second reading has the later time, 1,100,000,000,000 ms against 1,000,000,000,000,
        // so it counts as the latest.
        Readings.store(110, 70, 60, new Date(1000000000000L));
        BloodPressure latest = Readings.reading(135, 88, 77, new Date(1100000000000L));
        // With location "--", the detailed line leaves out the location and reads "Measurement
        // with Cuff B".
        latest.setLocationOfMeasurement("--");
        latest.setDevice("Cuff B");
        Readings.store(latest);

        // Template 0 is a single line with the values and the pulse.
        assertEquals("My blood pressure: 135/88 mmHg, pulse 77", share(null, 0));
        String detailed = share(null, 2);
        assertTrue(detailed, detailed.contains("\n\nMeasurement with Cuff B"));
        // This reading has no comment, so the detailed text ends with the position, Sitting.
        assertTrue(detailed, detailed.endsWith("Position: Sitting"));
    }

    @Test
    public void withoutAnyReadingTheEmptyTemplateIsShared() {
        // With no extra and nothing stored, the shared text is the no-reading message.
        assertEquals("No blood pressure reading is stored yet.", share(null, 1));
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview_help);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        // read() returns -1 for an empty asset, so a positive first byte shows the page has
        // content.
        assertTrue(activity.getAssets().open("help.html").read() > 0);
    }
}
