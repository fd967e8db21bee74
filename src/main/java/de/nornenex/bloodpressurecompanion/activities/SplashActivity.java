/*
 * Opens StartActivity when the shared splash screen asks for the start screen.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;

import de.nornenex.companion.commons.activities.AbstractSplashActivity;

public class SplashActivity extends AbstractSplashActivity {

    @Override
    public void startStartActivity() {
        this.startActivity(new Intent(getApplicationContext(), StartActivity.class));
    }
}
