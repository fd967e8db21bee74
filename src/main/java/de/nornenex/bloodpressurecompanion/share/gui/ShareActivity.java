/*
 * Fills in the shared share screen for a blood pressure reading. The data source is the
 * measurement database. The reading is the one ShowBloodPressureActivity passes in the intent, or
 * else the latest stored one. bindData writes the message text for the selected template index.
 */
package de.nornenex.bloodpressurecompanion.share.gui;

import storage.BackupStore;
import app.measurement.BloodPressureReading;
import app.measurement.MeasurementCodes;
import model.Measurement;
import app.share.ShareTemplateActivity;
import storage.MeasurementDatabase;

import de.nornenex.bloodpressurecompanion.R;

public class ShareActivity extends ShareTemplateActivity
{

    @Override
    protected BackupStore createDataSource()
    {
        return new MeasurementDatabase(getApplicationContext());
    }


    @Override
    protected Measurement createReading()
    {
        // Uses the same extra key that ShowBloodPressureActivity sets.
        BloodPressureReading bpr = (BloodPressureReading) getIntent().getSerializableExtra("de.nornenex.companion.commons.measurement.share");
        if (bpr == null) {
            // Without the extra, the latest stored reading is shared. This relies on dataSource
            // having been set from createDataSource before this runs.
            return ((MeasurementDatabase)dataSource).findLatest();
        }
        else {
            return bpr;
        }

    }


    @Override
    protected void bindData() {

        BloodPressureReading reading = ((BloodPressureReading)this.reading);
        // A null reading, for example when nothing is stored yet, gets the empty-message text.
        if (reading == null) {
            messageField.setText(R.string.share_message_template_empty);
            return;
        }

        // Only templates 0, 1 and 2 are handled; any other index leaves messageField unchanged.
        switch (template) {
            case 0:
                messageField.setText(
                    String.format(getString(R.string.share_message_template_one),
                        reading.getSystolic(), reading.getDiastolic(), Double.valueOf(reading.getPulse()).intValue()
            ));
                break;

            case 1:
                messageField.setText(
                    String.format(getString(R.string.share_message_template_two),
                        reading.formatDate(this), reading.formatWithUnit(), reading.formatPulse(this)
                ));
                break;

            case 2:
                StringBuilder sb = new StringBuilder(String.format(getString(R.string.share_message_template_three),
                    reading.formatDate(this), reading.formatWithUnit(), reading.formatPulse(this)
                ));

                MeasurementCodes mc = new MeasurementCodes(this);
                // Records whether a blank line before the details has already been written. The
                // position and sleep lines add the missing newline themselves when it has not. For
                // example, with no location or device but a position, the result is
                // "...\n\nPosition: sitting".
                boolean omitTwoNewLines = false;
                // A location of "-" means none was recorded. Otherwise a header line is started
                // with it, such as "Measurement left arm".
                if (!mc.findLocationByCode(reading.getLocation()).equals("-")) {
                    omitTwoNewLines = true;
                    sb.append("\n\n");
                    sb.append(getString(R.string.measurement));
                    sb.append(" ");
                    sb.append(mc.findLocationByCode(reading.getLocation()));
                }

                if (!reading.getDevice().equals("-")) {
                    // the header is only added when no location was written above
                    if (mc.findLocationByCode(reading.getLocation()).equals("-")) {
                        omitTwoNewLines = true;
                        sb.append("\n\n");
                        sb.append(getString(R.string.measurement));
                    }
                    sb.append(" ");
                    sb.append(getString(R.string.with));
                    sb.append(" ");
                    sb.append(reading.getDevice());
                }

                // Position and sleep each start a new line. The first of them also supplies the
                // blank line when nothing above has added one.
                if (!mc.findPositionByCode(reading.getPosition()).equals("-"))
                {
                    if (!omitTwoNewLines) {
                        sb.append("\n");
                    }

                    sb.append("\n");
                    sb.append(getString(R.string.position));
                    sb.append(": ");
                    sb.append(mc.findPositionByCode(reading.getPosition()));
                }

                // A duration of -1 means no sleep value is recorded.
                if (reading.getDuration() != -1) {
                    if (!omitTwoNewLines) {
                        sb.append("\n");
                    }

                    sb.append("\n");
                    sb.append(getString(R.string.sleep));
                    sb.append(" ");
                    sb.append(reading.formatDuration());
                }

                // The comment always starts its own paragraph; an empty one is left out.
                if (!reading.getComment().equals("-") && !reading.getComment().isEmpty()) {
                    sb.append("\n\n");
                    sb.append(reading.getComment());
                }

                messageField.setText(sb.toString());
                break;
        }
    }
}
