/*
 * Supplies the last-and-add widget's configuration layout to BaseWidgetConfigurationActivity, and
 * on save asks AppWidgetUpdater to refresh the last-and-add widgets.
 */
package de.nornenex.bloodpressurecompanion.gui.widgets.app;

import de.nornenex.bloodpressurecompanion.R;

import widgets.BaseWidgetConfigurationActivity;

public class LastAndAddAppWidgetConfigurationActivity extends BaseWidgetConfigurationActivity {
    @Override
    protected void saveConfiguration() {
        AppWidgetUpdater.updateLastAndAddAppWidgets(this);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_widget_last_add_configuration;
    }
}
