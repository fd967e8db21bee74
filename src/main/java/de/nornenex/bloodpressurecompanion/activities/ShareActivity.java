/*
 * Builds a text message for one blood-pressure measurement and puts it in the shared share
 * screen's editor. It takes the measurement from the intent extra the list screen sets. Without
 * that extra it uses the latest stored measurement. The selected template index picks one of three
 * formats, and the third adds optional details line by line. "Share another" goes back to the
 * list.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.DisplayNameToCodeConverter;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;
import de.nornenex.companion.commons.activities.AbstractShareActivity;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;

public class ShareActivity extends AbstractShareActivity {

    private ActivityUtils activityUtils;

    public ShareActivity() {
        this.activityUtils = new ActivityUtils(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = activityUtils.onOptionsItemSelected(item);
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    protected AbstractDatabase createDatabase() {
        return new Database(getApplicationContext());
    }

    @Override
    protected Measurement getMeasurement() {
        // Reads the key BloodPressureListActivity.handleShareAction writes. Any serialized object
        // under that key must be a BloodPressure, or the cast throws.
        BloodPressure measurementFromIntent = (BloodPressure)getIntent().getSerializableExtra("de.nornenex.companion.commons.measurement.share");
        BloodPressure bloodPressure;
        if (measurementFromIntent != null) {
            bloodPressure = measurementFromIntent;
        } else {
            // The cast lets db reach the blood-pressure query. If nothing is stored, this can
            // yield null, which setShareMessage handles.
            bloodPressure = ((Database)db).getLatestBloodPressureMeasurement();
        }
        return bloodPressure;
    }

    @Override
    protected void setShareMessage() {
        BloodPressure bp = (BloodPressure) measurment;

        // No measurement at all gets the fixed empty-message template, whatever the template
        // index.
        if (bp == null) {
            messageEditText.setText(R.string.share_message_template_empty);
        } else {
            // Only indices 0, 1 and 2 are handled. Any other value leaves the editor text
            // unchanged.
            switch (template) {
                case 0:
                    // The pulse is cut to an int, so a pulse of 72.6 is shown as 72.
                    messageEditText.setText(String.format(
                            getString(R.string.share_message_template_one),
                            bp.getSystolic(),
                            bp.getDiastolic(),
                            Double.valueOf(bp.getPulseRate()).intValue())
                    );
                    break;
                case 1:
                    messageEditText.setText(String.format(
                            getString(R.string.share_message_template_two),
                            bp.getFormattedDateTime(),
                            bp.getFormattedBloodPressureWithoutPulse(),
                            bp.getFormattedPulse(this)
                    ));
                    break;
                case 2:
                    StringBuilder sb = new StringBuilder(String.format(
                            this.getString(R.string.share_message_template_three),
                            bp.getFormattedDateTime(),
                            bp.getFormattedBloodPressureWithoutPulse(),
                            bp.getFormattedPulse(this)) );

                    // Records whether a blank-line separator has been written. Later position and
                    // sleep lines then add a single newline and do not open another blank line.
                    boolean emptyLine = false;
                    DisplayNameToCodeConverter converter = new DisplayNameToCodeConverter(this);

                    // A location whose display name is "-" counts as absent. Otherwise a blank
                    // line, the measurement label and the location start the details.
                    if (!converter.getLocationDisplayName(bp.getLocationOfMeasurement()).equals("-")) {
                        sb.append("\n\n");
                        emptyLine = true;
                        sb.append(this.getString(R.string.measurement));
                        sb.append(" ");
                        sb.append(converter.getLocationDisplayName(bp.getLocationOfMeasurement()));
                    }
                    if (!bp.getDevice().equals("-")) {
                        // Without a location ("--"), the device part opens the "measurement"
                        // sentence itself. Otherwise it continues the location line.
                        if (bp.getLocationOfMeasurement().equals("--")) {
                            sb.append("\n\n");
                            emptyLine = true;
                            sb.append(this.getString(R.string.measurement));
                        }
                        // The device is attached with the word from R.string.with. With a location
                        // present, this gives a line like "<measurement> <location> <with>
                        // <device>".
                        sb.append(" ");
                        sb.append(this.getString(R.string.with));
                        sb.append(" ");
                        sb.append(bp.getDevice());
                    }
                    if (!converter.getPositionDisplayName(bp.getPosition()).equals("-")) {
                        // Example: with no location or device, the position gets a blank line
                        // before it, "\n\nPosition: …". After a location line it gets a single
                        // "\n".
                        if (!emptyLine) sb.append("\n");
                        sb.append("\n");
                        sb.append(this.getString(R.string.position));
                        sb.append(": ");
                        sb.append(converter.getPositionDisplayName(bp.getPosition()));
                    }
                    // NO_SLEEP marks a missing sleep status. equals() compares against a boxed Double.
                    if (!bp.getSleepStatus().equals(BloodPressure.NO_SLEEP)) {
                        // Uses the same separator rule as position: one newline if a blank line
                        // already exists, otherwise two.
                        if (!emptyLine) sb.append("\n");
                        sb.append("\n");
                        sb.append(this.getString(R.string.sleep));
                        sb.append(" ");
                        sb.append(bp.getFormattedSleepStatus());
                    }
                    // The comment always follows a blank line, whatever emptyLine says. An empty
                    // comment, as the add screen stores it, is left out like "-".
                    if (!bp.getComment().equals("-") && !bp.getComment().isEmpty()) {
                        sb.append("\n\n");
                        sb.append(bp.getComment());
                    }
                    messageEditText.setText(sb.toString());
                    break;
            }
        }
    }

    /**
     * Goes back to the list, where picking a measurement reopens this screen with it as the extra.
     */
    @Override
    public void onShareAnotherClicked(View view) {
        Intent intent = new Intent(this, BloodPressureListActivity.class);
        startActivity(intent);
    }
}
