package de.nornenex.companion.commons.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.TimePicker;

import de.nornenex.companion.commons.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class for an activity for adding and editing logs.
 * 
 */
public abstract class AbstractAddMeasurementActivity extends
        AbstractFragmentActivity {

    /**
     * A key to retrieve the intented add button clicked measurement from the
     * intend.
     */
    public static final String INTENT_EXTRA_BLOOD_PRESSURE_TO_ADD =
            "de.nornenex.measurement.add";

    /**
     * A key to retrieve a measurement to edit from the intent.
     */
    public static final String INTENT_EXTRA_MEASUREMENT_TO_EDIT =
            "de.nornenex.measurement.edit";

    /**
     * A key for saving the current body from the ui fields.
    */
    protected static final String KEY_MEASUREMENT_TO_SAVE =
            "de.nornenex.measurement.save";

    /**
     * Id of the rating dialog.
     */
    protected static final int RATING_DIALOG = 0;

    /**
     * The number of adds after which the rating dialog shall appear.
     */
    protected static final int RATING_ADD_COUNT = 10;

    /**
     * The number of measurements added.
     */
    protected static final String PREFS_KEY_ADDCOUNT =
            "de.nornenex.bloobpressurecompanion.bloodpressure.add.count";

    /**
     * {@link CheckBox} if the dialog to rate the app shall be shown again.
     */
    protected static final String PREFS_KEY_ASKAGAIN_RATING =
            "de.nornenex.bloobpressurecompanion.bloodpressure.add.askagain.rating";

    protected static final String PREFS_KEY_ASKAGAIN_ADDBP =
        "de.nornenex.bloobpressurecompanion.bloodpressure.add.askagain";
    
    /**
     * Id of the time picker dialog.
     */
    private static final int TIME_PICKER_DIALOG = 1;

    /**
     * Id of the date picker dialog.
     */
    private static final int DATE_PICKER_DIALOG = 2;
    
    /**
     * Application wide preferences.
     */
    protected SharedPreferences prefs;
    
    /**
     * The date and time to display in the
     * {@link DatePicker} and {@link TimePicker} dialogs.
     */
    protected Date detailDateTime = new Date();
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every prefs use below (dialog buttons, setAskAgainPreference) runs after onCreate, so
        // prefs is set by then.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The buttons are refreshed from detailDateTime on each start. Subclasses must return
        // their buttons from the getters by then.
        final DateFormat localTimeFormat = android.text.format.DateFormat
                .getTimeFormat(getApplicationContext());
        getDetailsTimeButton().setText(localTimeFormat.format(detailDateTime));
        final DateFormat localDateFormat = android.text.format.DateFormat
                .getDateFormat(getApplicationContext());
        getDetailsDateButton().setText(localDateFormat.format(detailDateTime));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a second press leaves the activity.
        if (getSlidingDrawer().isOpened()) {
            getSlidingDrawer().close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Action listener for the time log button.
     * @param view
     *            the view the listener is connected to.
     */
    public void onDetailsTimeClicked(final View view) {
        // showDialog calls onCreateDialog only the first time for an id and reuses that dialog
        // afterwards. Its initial time is taken from detailDateTime at that first call.
        showDialog(TIME_PICKER_DIALOG);
    }

    /**
     * Action listener for the date log button.
     * @param view
     *            the view the listener is connected to.
     */
    public void onDetailsDateClicked(final View view) {
        showDialog(DATE_PICKER_DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        final Calendar calendar = Calendar.getInstance();

        Dialog dialog;

        switch (id) {
        // Ids 0 to 2 are used here. Any other id goes to the superclass.
        case RATING_DIALOG:
            View ratingView =
                    createAskAgainDialogView(String.format(
                            this.getString(R.string.rating_dialog_message),
                            this.getString(R.string.app_name)));
            AlertDialog.Builder builder = createAskAgainDialogBuilder(ratingView);
            
            final CheckBox ratingAskAgainCheckBox = (CheckBox) ratingView
                    .findViewById(R.id.checkbox_dialog_showagain);

            builder.setTitle(String.format(
                    this.getString(R.string.rating_dialog_title),
                    this.getString(R.string.app_name)));
            builder.setIcon(R.drawable.rate_star_big_on);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog,
                                final int id) {
                            dialog.dismiss();
                            // Yes turns off future rating prompts whatever the checkbox says, then
                            // opens the store page for this package.
                            prefs.edit().putBoolean(PREFS_KEY_ASKAGAIN_RATING, false)
                                    .commit();
                            final Intent intent =
                                    new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id="
                                                    + getString(R.string.package_name)));
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog,
                                final int id) {
                            dialog.dismiss();
                            // No turns the prompt off only if the checkbox is ticked, and then
                            // closes this activity.
                            setAskAgainPreference(ratingAskAgainCheckBox, PREFS_KEY_ASKAGAIN_RATING);
                            finish();
                        }
                    });
            dialog = builder.create();
            break;
        case TIME_PICKER_DIALOG:
            // Starts the picker at the currently chosen time, in 24-hour mode if the device uses
            // it.
            calendar.setTime(detailDateTime);
            dialog =
                    new TimePickerDialog(this, new CustomTimeSetListener(),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar
                                    .get(Calendar.MINUTE), android.text.format.DateFormat
                                    .is24HourFormat(this));
            break;
        case DATE_PICKER_DIALOG:
            calendar.setTime(detailDateTime);
            dialog =
                    new DatePickerDialog(this, new CustomDateSetListener(),
                            calendar.get(Calendar.YEAR), calendar
                                    .get(Calendar.MONTH), calendar
                                    .get(Calendar.DAY_OF_MONTH));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Creates the view for an ask again dialog from the XML layout.
     * @param message
     *            the dialog message to display.
     * @return the created view.
     */
    protected View createAskAgainDialogView(String message) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent. The AlertDialog attaches it through setView.
        View view = inflater.inflate(R.layout.dialog_showagain, null, false);

        TextView messageView = (TextView) view
                .findViewById(R.id.textview_dialog_showagain);
        messageView.setText(message);
        return view;
    }

    /**
     * Creates the builder for the ask again dialog.
     * This method may be overwritten to prepare the dialog further specifically
     * for certain usecases.
     * @param view
     *            the view to use for the dialog.
     * @return the created builder instance.
     */
    protected AlertDialog.Builder createAskAgainDialogBuilder(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        return builder;
    }

    /**
     * Only ever writes false. An unchecked box leaves the stored value as it was.
     */
    protected void setAskAgainPreference(CheckBox checkBox, String prefsKey) {
        if (checkBox.isChecked()) {
            prefs.edit().putBoolean(prefsKey, false).commit();
        }
    }
    
    /**
     * Listener for time change events.
     */
    protected class CustomTimeSetListener implements
            TimePickerDialog.OnTimeSetListener {

        public void onTimeSet(final TimePicker view, final int hourOfDay,
                final int minute) {
            final DateFormat localTimeFormat = android.text.format.DateFormat
                    .getTimeFormat(AbstractAddMeasurementActivity.this);
            // Changes detailDateTime in place and keeps its date part.
            detailDateTime.setHours(hourOfDay);
            detailDateTime.setMinutes(minute);
            getDetailsTimeButton().setText(
                    localTimeFormat.format(detailDateTime));
        }
    }

    /**
     * Listener for date change events.
     */
    protected class CustomDateSetListener implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Date.setYear expects the year minus 1900, so picker year Y is stored as Y - 1900.
         */
        private static final int YEAR_CORRECTION = 1900;

        public void onDateSet(final DatePicker view, final int year,
                final int monthOfYear, final int dayOfMonth) {
            // The 1st first, so that a stored 31st (or 29 February) cannot roll the picked month
            // over into the next one.
            detailDateTime.setDate(1);
            detailDateTime.setYear(year - YEAR_CORRECTION);
            // Both DatePicker and Date use 0-based months, so the value passes through unchanged.
            detailDateTime.setMonth(monthOfYear);
            detailDateTime.setDate(dayOfMonth);
            final DateFormat localDateFormat = android.text.format.DateFormat
                    .getDateFormat(AbstractAddMeasurementActivity.this);
            getDetailsDateButton().setText(
                    localDateFormat.format(detailDateTime));
        }
    }

    /**
     * Gets the time {@link Button} of the measurement details tabpage.
     * @return the log measurement time button.
     */
    protected abstract Button getDetailsTimeButton();

    /**
     * Gets the date {@link Button} of the measurement details tabpage.
     * @return the log measurement date button.
     */
    protected abstract Button getDetailsDateButton();
    
    /**
     * Gets the add {@link Button} of the activity.
     * @return the add button of the measurement log.
     */
    protected abstract Button getAddButton();
    
    /**
     * Gets the {@link SlidingDrawer} of the activity.
     * @return the sliding drawer of the measurement log.
     */
    protected abstract SlidingDrawer getSlidingDrawer();
}
