/*
 * Shows the logo as the whole screen. After SPLASH_MILLIS (1.5 seconds), a Handler bound to the
 * main thread opens the start screen through startStartActivity. It then finishes, so Back does
 * not return to the splash.
 */
package de.nornenex.companion.commons.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import de.nornenex.companion.commons.R;

/**
 * Shows the logo for a moment, then opens the start screen and closes.
 */
public abstract class AbstractSplashActivity extends Activity {

    /**
     * Delay in milliseconds before the start screen opens.
     */
    private static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        setContentView(logo);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startStartActivity();
                finish();
            }
        }, SPLASH_MILLIS);
    }

    public abstract void startStartActivity();
}
