/*
 * Base screen for writing a text about one measurement and passing it to any app that accepts
 * plain text. onCreate restores the last chosen template index from the default shared
 * preferences, gets the data store and the measurement from subclass hooks, and then calls
 * bindData, the subclass hook that fills the screen. The three template buttons set the index to
 * 0, 1 or 2 and refresh the views. onStop saves the index, and onDestroy closes the store. The
 * share menu item and the share button both send the message field's current text, so the user's
 * edits are included.
 */
package app.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import res.AppStrings;
import app.commons.Ids;
import app.commons.Layouts;
import app.commons.Menus;

import app.resourceids.ViewIds;

import model.Measurement;

import storage.BackupStore;

/**
 * Share measurement reading with text message, e-mail or any other way.
 */
public abstract class ShareTemplateActivity extends AppCompatActivity {

    protected BackupStore dataSource;

    protected EditText messageField;
    private ToggleButton templateOneButton;
    private ToggleButton templateTwoButton;
    private ToggleButton templateThreeButton;
    /**
     * 0, 1 or 2 for the three template buttons; it is protected so that subclasses can choose the
     * text.
     */
    protected int template = 0;
    private SharedPreferences preferences;
    protected Measurement reading;

    private void updateTemplateButtons() {
        // The buttons act as a radio group, so exactly one is checked for 0 to 2, and a stored
        // value outside that range leaves none checked.
        templateOneButton.setChecked(template == 0);
        templateTwoButton.setChecked(template == 1);
        templateThreeButton.setChecked(template == 2);
    }

    private void refreshViews() {
        // Data is bound before the button states are updated, on every template change.
        bindData();
        updateTemplateButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts at template 0 when nothing has been saved yet.
        template = preferences.getInt("de.nornenex.companion.commons.activities.share.template", 0);

        // createDataSource, then createReading, both run before refreshViews, so bindData can
        // already use dataSource and reading.
        dataSource = createDataSource();
        messageField = (EditText) findViewById(Ids.share_text);
        templateOneButton = (ToggleButton) findViewById(Ids.template_one);
        templateTwoButton = (ToggleButton) findViewById(Ids.template_two);
        templateThreeButton = (ToggleButton) findViewById(Ids.template_three);

        reading = createReading();

        refreshViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.share, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the store that createDataSource opened in onCreate, before the superclass tears
        // the activity down.
        dataSource.close();
        super.onDestroy();
    }

    /**
     * Returns true for the items handled here and leaves any other item to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menu_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageField.getText().toString());
            // The chooser lists the matching apps each time instead of using a remembered default.
            Intent chooser = Intent.createChooser(shareIntent, getString(AppStrings.share_chooser_title));
            startActivity(chooser);
        } else if (item.getItemId() == Ids.menu_close || item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    protected abstract BackupStore createDataSource();

    protected abstract Measurement createReading();

    /**
     * Sends the same text as the share menu item, taken from the message field at the moment of
     * the click.
     */
    public void onShareClicked(View target) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageField.getText().toString());
        Intent chooser = Intent.createChooser(shareIntent, getString(AppStrings.share_chooser_title));
        startActivity(chooser);
    }

    protected abstract void bindData();

    @Override
    public void onStop() {
        super.onStop();
        // commit writes synchronously, so the chosen template is stored each time the screen
        // stops, even if it is never destroyed.
        preferences.edit().putInt("de.nornenex.companion.commons.activities.share.template", template).commit();
    }
    public void onTemplateOneClicked(View target) {
        template = 0;
        refreshViews();
    }

    public void onTemplateThreeClicked(View target) {
        template = 2;
        refreshViews();
    }
    /**
     * Template two uses index 1 and template three uses index 2, in line with the order of the
     * checks in updateTemplateButtons.
     */
    public void onTemplateTwoClicked(View target) {
        template = 1;
        refreshViews();
    }
}
