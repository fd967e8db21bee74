/*
 * Hands BaseAppWidgetProvider the InputActivity class to work with; all other widget behaviour
 * comes from the base class.
 */
package de.nornenex.bloodpressurecompanion.gui.widgets.app;

import android.app.Activity;

import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;

import widgets.BaseAppWidgetProvider;

public class AddAppWidgetProvider extends BaseAppWidgetProvider {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return InputActivity.class;
    }
}
