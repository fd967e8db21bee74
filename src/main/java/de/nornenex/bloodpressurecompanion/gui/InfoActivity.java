/*
 * Plugs the shared NavigationActivities router into BaseActivity and adds no behaviour of its own,
 * since onCreate only defers to the base class.
 */
package de.nornenex.bloodpressurecompanion.gui;

import android.os.Bundle;

import base.BaseActivity;

import app.navigation.NavigationActivities;
import app.settings.ActivityRouter;

public class InfoActivity extends BaseActivity {

    @Override
    protected ActivityRouter createActivityRouter() {
        return NavigationActivities.getInstance();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
