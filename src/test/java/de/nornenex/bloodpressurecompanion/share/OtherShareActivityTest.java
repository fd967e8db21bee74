/*
 * Robolectric tests of the share screen: the text it sends for a reading passed in the intent, the
 * text for the latest stored reading, and the message shown when nothing is stored. They also
 * check the info screen's text. sent() picks template three, presses the share menu item and
 * unwraps the chooser intent to return the text of the send intent inside it.
 */
package de.nornenex.bloodpressurecompanion.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.OtherReadings;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.gui.InfoActivity;
import de.nornenex.bloodpressurecompanion.share.gui.ShareActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.measurement.BloodPressureReading;

@RunWith(RobolectricTestRunner.class)
public class OtherShareActivityTest {

    /**
     * Template three gives the long form. The chooser wraps the real send intent under
     * EXTRA_INTENT.
     */
    private static String sent(ShareActivity share) {
        share.findViewById(R.id.template_three).performClick();
        shadowOf(share).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aReadingWithAllFieldsIsSentInFull() {
        BloodPressureReading reading = OtherReadings.reading(135, 85, 72, new Date(1710061200000L));
        // "RA" is sent as "Right arm", and a duration of 7, 30 as "Sleep 7 h 30 min". "Position:
        // Sitting" appears even though no position is set.
        reading.setLocation("RA");
        reading.setDevice("Cuff X");
        reading.setDuration(7, 30);
        reading.setComment("after a walk");
        Intent intent = new Intent().putExtra("de.nornenex.companion.commons.measurement.share", reading);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The date part comes from formatDate, so the expected text follows the same locale and
        // time zone.
        assertEquals("Blood pressure reading of " + reading.formatDate(share) + "\n135/85 mmHg\nPulse: 72 1/min"
                + "\n\nMeasurement Right arm with Cuff X\nPosition: Sitting\nSleep 7 h 30 min\n\nafter a walk", sent(share));
    }

    @Test
    public void theLatestStoredReadingWithoutLocationSleepAndCommentIsSentShort() {
        // Stores the earlier reading first, so the latest is the one built below.
        OtherReadings.store(120, 80, 60, new Date(1710061200000L));
        BloodPressureReading latest = OtherReadings.reading(128, 84, 66, new Date(1710147600000L));
        // With "--" as location, the line names only the device. No sleep or comment lines follow.
        latest.setLocation("--");
        latest.setDevice("Cuff X");
        OtherReadings.store(latest);
        // With no reading in the intent, the screen uses the latest stored reading.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("Blood pressure reading of " + latest.formatDate(share) + "\n128/84 mmHg\nPulse: 66 1/min"
                + "\n\nMeasurement with Cuff X\nPosition: Sitting", sent(share));
        // Template one writes the one-line form into share_text.
        share.findViewById(R.id.template_one).performClick();
        assertEquals("My blood pressure: 128/84 mmHg, pulse 66", ((EditText) share.findViewById(R.id.share_text)).getText().toString());
    }

    @Test
    public void withoutAReadingItSaysSoAndInfoShowsTheApp() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("No blood pressure reading is stored yet.", ((EditText) share.findViewById(R.id.share_text)).getText().toString());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The info text is read from the second child of the toolbar's parent.
        assertEquals(info.getString(R.string.info_text), ((TextView) ((android.view.ViewGroup) info.findViewById(R.id.toolbar).getParent()).getChildAt(1)).getText().toString());
    }
}
