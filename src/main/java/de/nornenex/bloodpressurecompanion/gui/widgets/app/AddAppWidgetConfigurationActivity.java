/*
 * Supplies the add widget's configuration layout to BaseWidgetConfigurationActivity, and when the
 * base class saves, asks AppWidgetUpdater to refresh the add widgets.
 */
package de.nornenex.bloodpressurecompanion.gui.widgets.app;

import de.nornenex.bloodpressurecompanion.R;

import widgets.BaseWidgetConfigurationActivity;

public class AddAppWidgetConfigurationActivity extends BaseWidgetConfigurationActivity {
    @Override
    protected void saveConfiguration() {
        AppWidgetUpdater.updateAddAppWidgets(this);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_widget_add_configuration;
    }
}
