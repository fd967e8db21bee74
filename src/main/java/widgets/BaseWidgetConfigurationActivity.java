package widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Configuration screen of a widget: where the layout offers the theme choice, the chosen theme
 * (0 dark, 1 light) is stored under the widget's id; OK saves, hands the id back and finishes.
 */
public abstract class BaseWidgetConfigurationActivity extends Activity {

    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    protected abstract int getLayoutId();

    protected abstract void saveConfiguration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without OK cancels adding the widget.
        setResult(RESULT_CANCELED);
        setContentView(getLayoutId());
        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        findViewById(R.id.button_ok).setOnClickListener(this::onOkClicked);
    }

    private void onOkClicked(View view) {
        RadioGroup themes = (RadioGroup) findViewById(R.id.radiogroup_theme);
        if (themes != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("de.nornenex.bloodpressurecompanion.appwidgets." + appWidgetId,
                            themes.getCheckedRadioButtonId() == R.id.radio_theme_light ? 1 : 0)
                    .commit();
        }
        saveConfiguration();
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
