/*
 * Shows one blood pressure reading, taken from the start intent, in detail, with a colored badge
 * for its category. The share button opens ShareActivity with the reading. The edit menu entry
 * opens InputActivity for a result under request code 11, and the reading that comes back is shown
 * again. The delete entry finishes with RESULT_OK and hands back the reading together with its
 * list position.
 */
package de.nornenex.bloodpressurecompanion.list.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.measurement.BloodPressureReading;
import app.measurement.MeasurementCodes;
import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.input.gui.InputActivity;
import de.nornenex.bloodpressurecompanion.share.gui.ShareActivity;

public class ShowBloodPressureActivity extends AppCompatActivity {

    /**
     * The reading on screen; it is replaced by the edited copy when InputActivity returns.
     */
    private BloodPressureReading measurement;
    /**
     * List position from the intent, -1 when the extra is absent; it is only handed back on
     * delete.
     */
    private int position;


    /**
     * Runs both from onCreate and after an edit, so it sets every view explicitly, including
     * hiding the comment card, instead of relying on layout defaults.
     */
    private void showMeasurement(BloodPressureReading measurement) {

        ((TextView)findViewById(R.id.textView_date)).setText(measurement.formatDate(this));
        ((TextView)findViewById(R.id.textView_blood_pressure)).setText(measurement.formatReading());
        ((TextView)findViewById(R.id.textView_pulse)).setText(measurement.formatPulse(this));
        ((TextView)findViewById(R.id.textView_pulse_pressure)).setText(measurement.formatPulsePressure());

        View commentCard = findViewById(R.id.cardView_comment);
        // A comment of "-" counts as no comment. For example, "-" or "" hides the card, while "
        // late " shows "late".
        if (!measurement.getComment().isEmpty() && !measurement.getComment().equals("-")) {
            commentCard.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textView_comment)).setText(measurement.getComment().trim());
        }
        else {
            commentCard.setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.textView_posistion)).setText(new MeasurementCodes(this).findPositionByCode(measurement.getPosition()));
        ((TextView)findViewById(R.id.textView_site)).setText(new MeasurementCodes(this).findLocationByCode(measurement.getLocation()));

        ((TextView)findViewById(R.id.textView_device)).setText(measurement.getDevice());

        ((TextView)findViewById(R.id.textView_sleep)).setText(measurement.formatDuration());

        TextView categoryView = findViewById(R.id.textView_category);
        // Each known category gets its own color and label. Any other value gets gray with empty
        // text, which also clears the label left from an earlier display.
        switch (measurement.getCategory()) {
            case HYPO:
                categoryView.setBackgroundColor(getResources().getColor(R.color.hypo));
                categoryView.setText(R.string.table_hypo);
                break;
            case HIGH2:
                categoryView.setBackgroundColor(getResources().getColor(R.color.bphigh2));
                categoryView.setText(R.string.table_high2);
                break;
            case HIGH1:
                categoryView.setBackgroundColor(getResources().getColor(R.color.bphigh1));
                categoryView.setText(R.string.table_high1);
                break;
            case CRITICAL:
                categoryView.setBackgroundColor(getResources().getColor(R.color.bpcrisis));
                categoryView.setText(R.string.table_critical);
                break;
            case PRE_HIGH:
                categoryView.setBackgroundColor(getResources().getColor(R.color.bpprehigh));
                categoryView.setText(R.string.table_prehigh);
                break;
            case NORMAL:
                categoryView.setBackgroundColor(getResources().getColor(R.color.nornenex));
                categoryView.setText(R.string.table_normal);
                break;
            default:
                categoryView.setBackgroundColor(getResources().getColor(R.color.gray));
                categoryView.setText("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 11 is the request code the edit menu entry uses. The edited reading arrives under
        // the "measurement" extra.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            measurement = (BloodPressureReading) data.getSerializableExtra("measurement");
            showMeasurement(measurement);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_blood_pressure);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        // The caller supplies the reading and its position under the "measurement" and "position"
        // extras.
        measurement = (BloodPressureReading) getIntent().getSerializableExtra("measurement");
        position = getIntent().getIntExtra("position", -1);

        showMeasurement(measurement);

        TextView readingView = findViewById(R.id.textView_blood_pressure);
        // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX; for example, 40
        // px becomes 72 px. This happens only in onCreate, so showing the reading again after an
        // edit does not enlarge it further.
        float size = readingView.getTextSize();
        readingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(size * 1.8));


        FloatingActionButton shareButton = findViewById(R.id.fab_add);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ShowBloodPressureActivity.this, ShareActivity.class);
                // ShareActivity.createReading reads the reading under this exact key.
                intent.putExtra("de.nornenex.companion.commons.measurement.share", measurement);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.activity_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("de.nornenex.measurement.edit", measurement);
            // The request code must match the 11 checked in onActivityResult.
            startActivityForResult(intent, 11);
            return false;
        }
        else if (item.getItemId() == R.id.action_delete) {
            // This activity does not delete anything itself. It returns the reading and its
            // position so that the caller can act on them.
            Intent intent = new Intent();
            intent.putExtra("measurement", measurement);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        else if (item.getItemId() == android.R.id.home) {
            // Up finishes without setting a result.
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
