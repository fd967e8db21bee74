package de.nornenex.companion.commons.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

import de.nornenex.companion.commons.OnEmptyTextEditListener;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.companion.commons.widgets.VerticalSeekBar;

/**
 * Abstract class for a fragment that edits the value of a {@link Measurement} with an EditText
 * and a seekbar.
 *
 */
public abstract class AbstractAddMeasurementSeekbarFragment extends Fragment {

    protected SharedPreferences prefs;
    /**
     * Must be set before the text can become empty or unparsable, because setProgress calls it
     * without a null check.
     */
    private OnEmptyTextEditListener listener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // prefs stays null until the fragment is attached.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * Set a listener to react on checks on the state of the EditText.
     *
     * @param listener listener to react on empty text
     */
    public void setListener(final OnEmptyTextEditListener listener) {
        this.listener = listener;
    }

    /**
     * Set the measurement to be edited in the fragment's view.
     *
     * @param measurement measurement to be edited
     */
    public abstract void setMeasurement(Measurement measurement);

    /**
     * Insert the view's value into the set measurement.
     *
     * @param measurement measurement to be changed
     *
     * @return measurement with changed value
     */
    public abstract Measurement updateMeasurement(Measurement measurement);

    /**
     * Calculates the seekbar's progress depending on a given text's value.
     *
     * @param text measurement's value in text form
     *
     * @return seekbar's progress
     */
    public abstract int getSeekbarValueFromText(String text);

    /**
     * Calculates the text representing a given seekbar progress value fitting to the measurement's
     * value
     *
     * @param progress progress value
     *
     * @return text representing the value
     */
    public abstract String getTextFromSeekbarValue(int progress);


    /** Listener to update the views as needed (for EditText or VerticalSeekBar) */
    public class InputChangedListener implements TextWatcher, SeekBar.OnSeekBarChangeListener {

        /**
         * Records that an empty state was reported, so that onTextEditEmptyNoMore is sent only
         * after a preceding onTextEditEmpty.
         */
        private boolean      isEmpty = false;
        private EditText     editText;
        private VerticalSeekBar seekBar;
        /**
         * Progress is the value from getSeekbarValueFromText minus offset, and the text uses
         * progress plus offset. With an offset of 40, a value of 120 gives progress 80, and
         * progress 80 gives getTextFromSeekbarValue(120).
         */
        private int          offset;

        public InputChangedListener(final EditText editText,
                                    final VerticalSeekBar seekBar,
                                    final int offset) {
            this.editText = editText;
            this.seekBar = seekBar;
            this.offset = offset;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Only text typed while the EditText has focus moves the seekbar. Text written by
            // onProgressChanged does not feed back into the seekbar.
            if (editText.hasFocus()) {
                setProgress(s);
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s,
                                      final int start,
                                      final int count,
                                      final int after) {
            // Nothing to do here
        }

        @Override
        public void onTextChanged(final CharSequence s,
                                  final int start,
                                  final int before,
                                  final int count) {
            // Nothing to do here
        }

        @Override
        public void onProgressChanged(final SeekBar seekbar,
                                      final int progress,
                                      final boolean fromUser) {

            // A change that came from the text (or from initProgress) only redraws the thumb, so
            // a text beyond the bar's range stays. A drag on the seekbar sets the text.
            if (!fromUser) {
                ((VerticalSeekBar) seekbar).updateThumb();
            }
            else {
                editText.setText(getTextFromSeekbarValue(progress + offset));
                // Keeps the cursor at the end of the newly written text.
                editText.setSelection(editText.getText().length());
            }

            return;
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Nothing to do here
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Nothing to do here
        }

        /**
         * Syncs the seekbar to the current text whether or not the EditText has focus.
         */
        public void initProgress() {
            setProgress(editText.getEditableText());
        }

        private void setProgress(final Editable value) {
            try {
                // Replaces commas with dots so that a decimal comma parses the same way as a dot.
                seekBar.setProgress(getSeekbarValueFromText(value.toString().replaceAll(",", ".")) -
                        offset);
                if (isEmpty) {
                    listener.onTextEditEmptyNoMore();
                    isEmpty = false;
                }
            }
            catch (NumberFormatException e) {
                // Empty text reports empty; any text after an empty report, parsable or not,
                // reports that the text is no longer empty.
                if (value.toString().equals("")) {
                    isEmpty = true;
                    listener.onTextEditEmpty();
                }
                else if (isEmpty) {
                    listener.onTextEditEmptyNoMore();
                    isEmpty = false;
                }
            }
        }
    }
}
