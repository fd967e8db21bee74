package de.nornenex.bloodpressurecompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.activities.ImportActivity;
import de.nornenex.bloodpressurecompanion.activities.SplashActivity;
import de.nornenex.bloodpressurecompanion.activities.StartActivity;
import de.nornenex.bloodpressurecompanion.activities.preferences.PreferencesActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheHubWhoseButtonsStartTheJobs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        ViewGroup content = start.findViewById(android.R.id.content);
        LinearLayout buttons = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertEquals(7, buttons.getChildCount());
        assertEquals("Add", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertEquals(AddBloodPressureActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_preferences));
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_import));
        assertEquals(ImportActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
