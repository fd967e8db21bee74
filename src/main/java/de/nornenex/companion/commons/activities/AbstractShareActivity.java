package de.nornenex.companion.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.model.Measurement;

/**
 * Shares one measurement as text. The message is built from the chosen template and can be edited
 * before it is sent through Android's chooser.
 */
public abstract class AbstractShareActivity extends AbstractActivity {

    protected AbstractDatabase db;
    /**
     * The measurement to share, or null if there is none.
     */
    protected Measurement measurment;
    protected EditText messageEditText;
    /**
     * Index of the chosen template.
     */
    protected int template = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        db = createDatabase();
        messageEditText = (EditText) findViewById(R.id.edittext_share_message);
        ((Spinner) findViewById(R.id.spinner_templates)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                template = position;
                setShareMessage();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                return;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        measurment = getMeasurement();
        setShareMessage();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    public void onShareClicked(final View view) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, messageEditText.getText().toString());
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    }

    protected abstract AbstractDatabase createDatabase();

    protected abstract Measurement getMeasurement();

    /**
     * Writes the message for {@link #measurment} in the chosen template into the message field.
     */
    protected abstract void setShareMessage();

    public abstract void onShareAnotherClicked(View view);
}
