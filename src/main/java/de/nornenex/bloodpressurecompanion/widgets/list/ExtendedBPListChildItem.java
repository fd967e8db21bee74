/*
 * Shows the same row as BPListChildItem and adds labelled lines for location, position, sleep and
 * device from the same measurement. Both overrides call the parent first, so the parent's views
 * are set up and filled before the extra ones. The extended layout therefore has to contain the
 * parent's view ids as well as its own.
 */
package de.nornenex.bloodpressurecompanion.widgets.list;

import android.content.Context;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.DisplayNameToCodeConverter;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

/**
 * Widget displaying a child list item of a loged blood pressure measurement.
 * 
 */
public class ExtendedBPListChildItem extends BPListChildItem {

    /**
     * Joins a label and a value, e.g. a label "L" and value "V" become "L: V".
     */
    private static final String COLON_TEMPLATE = "%s: %s";

    private TextView positionTextView;
    private TextView locationTextView;
    private TextView sleepTextView;
    private TextView deviceTextView;

    /**
     * Constructor.
     * @param context
     *            the context for this widget.
     * @param measurement
     *            the measurement to display.
     */
    public ExtendedBPListChildItem(final Context context,
            final BloodPressure measurement) {
        // Swaps in the extended layout through the parent's layout-taking constructor.
        super(context, measurement, R.layout.listitem_bp_child_extended);
    }

    @Override
    protected void initView() {
        // Must come first so the parent's fields are bound from this same extended layout.
        super.initView();
        positionTextView = (TextView) findViewById(R.id.positionTextView);
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        sleepTextView = (TextView) findViewById(R.id.sleepTextView);
        deviceTextView = (TextView) findViewById(R.id.deviceTextView);
    }

    @Override
    protected void updateView() {
        // Fills date, comment, readings and rating band before the extra lines are added.
        super.updateView();
        BloodPressure bp = (BloodPressure) measurement;

        // Turns the stored location and position codes into localized display names; a new
        // converter is built on each update.
        DisplayNameToCodeConverter nameConverter =
                new DisplayNameToCodeConverter(getContext());

        locationTextView.setText(String.format(COLON_TEMPLATE, getContext()
                .getString(R.string.measurement_location), nameConverter
                .getLocationDisplayName(bp.getLocationOfMeasurement())));
        positionTextView.setText(String.format(COLON_TEMPLATE, getContext()
                .getString(R.string.position), nameConverter
                .getPositionDisplayName(bp.getPosition())));

        // A sleep status of exactly NO_SLEEP means no value and shows the "no comment" text. Any other
        // value is shown formatted.
        if (bp.getSleepStatus().doubleValue() == BloodPressure.NO_SLEEP) {
            sleepTextView.setText(String.format(COLON_TEMPLATE, getContext()
                    .getString(R.string.sleep),
                    getContext().getString(R.string.nocomment)));
        } else {
            sleepTextView.setText(String.format(COLON_TEMPLATE, getContext()
                    .getString(R.string.sleep), bp.getFormattedSleepStatus()));
        }

        // The device value is shown as stored, without a name conversion.
        deviceTextView.setText(String.format(COLON_TEMPLATE, getContext()
                .getString(R.string.device), bp.getDevice()));
    }
}
