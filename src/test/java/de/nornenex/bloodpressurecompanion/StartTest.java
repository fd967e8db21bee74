/*
 * A Robolectric test on a 360x640dp xhdpi screen with native graphics. It starts the splash
 * activity, advances the main looper two seconds and checks that the splash starts StartActivity.
 * It then launches the hub with that intent, checks it has seven buttons and prints their labels,
 * and renders the window into a PNG. Finally it checks that the first button and two menu items
 * start the expected activities.
 */
package de.nornenex.bloodpressurecompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nornenex.bloodpressurecompanion.activities.AddBloodPressureActivity;
import de.nornenex.bloodpressurecompanion.activities.ImportActivity;
import de.nornenex.bloodpressurecompanion.activities.SplashActivity;
import de.nornenex.bloodpressurecompanion.activities.StartActivity;
import de.nornenex.bloodpressurecompanion.activities.preferences.PreferencesActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Also the start command of the README: it prints the hub's buttons and writes a picture of the
 * hub to target/hub.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void splashOpensTheHubWhoseButtonsStartTheJobs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the paused main looper's clock by two seconds, so that tasks posted with a
        // delay up to that time run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        // The hub is started with the intent the splash produced, so it sees the same extras a
        // real launch would.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        ViewGroup content = start.findViewById(android.R.id.content);
        // This assumes the content's first child is a ScrollView whose first child is the
        // LinearLayout of buttons. A different hierarchy makes these casts throw.
        LinearLayout buttons = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertEquals(7, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("hub button " + (i + 1) + ": " + ((Button) buttons.getChildAt(i)).getText());
        }
        View screen = start.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the configured qualifiers, 360dp
        // by 640dp at xhdpi (twice the baseline density) gives 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/hub.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("Add", ((Button) buttons.getChildAt(0)).getText().toString());
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the click just before it.
        buttons.getChildAt(0).performClick();
        assertEquals(AddBloodPressureActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem returns true only when the activity handled the menu item.
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_preferences));
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_activity_import));
        assertEquals(ImportActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
