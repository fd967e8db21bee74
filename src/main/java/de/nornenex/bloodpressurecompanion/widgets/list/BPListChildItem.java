/*
 * Fills one row of the blood pressure list from a BloodPressure measurement: initView looks up the
 * row's views and caches them in fields, and updateView writes the date, comment, readings, pulse
 * and rating band into them. updateView reads those fields, so initView must have run first.
 * Subclasses pass their own layout through the three-argument constructor and extend both methods.
 */
package de.nornenex.bloodpressurecompanion.widgets.list;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.widgets.list.AbstractMeasurementListChildItem;

/**
 * Widget displaying a child list item of a loged blood pressure measurement.
 * 
 */
public class BPListChildItem extends AbstractMeasurementListChildItem {

    private TextView dateTextView;
    private TextView commentTextView;
    private TextView measurementTextView;
    private TextView measurementPulseTextView;
    private ImageView ratingImageView;

    /**
     * Constructor.
     * @param context
     *            the context for this widget.
     * @param measurement
     *            the measurement to display.
     */
    public BPListChildItem(final Context context,
            final BloodPressure measurement) {
        // Uses the compact row layout; the extended row passes its own layout through the other
        // constructor instead.
        this(context, measurement, R.layout.listitem_bp_child);
    }

    /**
     * Constructor for derived classes.
     * @param context
     *            the context for this widget.
     * @param measurement
     *            the measurement to display.
     * @param layoutRes
     *            the id of the layout to use.
     */
    public BPListChildItem(final Context context,
            final BloodPressure measurement, final int layoutRes) {
        super(context, measurement, layoutRes);
    }

    @Override
    protected void initView() {
        // Each id must exist in whatever layout was passed in; a missing one leaves its field
        // null, and updateView then fails when it calls setText on it.
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        commentTextView = (TextView) findViewById(R.id.commentTextView);
        measurementTextView = (TextView) findViewById(R.id.measurementTextView);
        measurementPulseTextView =
                (TextView) findViewById(R.id.measurementPulseTextView);
        ratingImageView = (ImageView) findViewById(R.id.ratingImageView);
    }

    @Override
    protected void updateView() {
        // Both constructors accept only a BloodPressure, so this cast holds for measurements set
        // through them.
        BloodPressure bp = (BloodPressure) measurement;

        dateTextView.setText(bp.getFormattedDateTime());

        // An empty comment is replaced by the localized "no comment" text, so the row never shows
        // a blank comment line.
        if (!bp.getComment().equals("")) {
            commentTextView.setText(bp.getComment());
        } else {
            commentTextView.setText(R.string.nocomment);
        }

        // Pulse goes to its own view because its formatting needs the Context, unlike the pressure
        // reading.
        measurementTextView.setText(bp.getFormattedBloodPressureWithoutPulse());
        measurementPulseTextView.setText(bp.getFormattedPulse(getContext()));

        // Each of the five rated states selects a rating band drawable; any other value leaves the
        // image as it already was.
        switch (bp.getBloodPressureState()) {
        case NORMAL:
            ratingImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ratingband_bpnormal));
            break;
        case PRE_HIGH:
            ratingImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ratingband_bpprehigh));
            break;
        case HIGH1:
            ratingImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ratingband_bphigh1));
            break;
        case HIGH2:
            ratingImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ratingband_bphigh2));
            break;
        case CRITICAL:
            ratingImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ratingband_bpcrisis));
            break;
        default:
            break;
        }

    }
}
