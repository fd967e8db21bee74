/*
 * Preference dialog that lets the user choose a minimum and a maximum integer with two number
 * pickers and saves both to the default shared preferences. Each value is stored under the
 * preference key plus a max or min suffix, and the defaults apply until something is saved. While
 * the dialog is open, text watchers copy typed values into two labels only when the minimum stays
 * below the maximum. Closing with OK writes the labels, not the pickers, so a rejected value is
 * never stored.
 */
package de.nornenex.companion.commons.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.nornenex.companion.commons.Constants;
import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.widgets.thirdparty.NumberPicker;

public abstract class AbstractSeekbarSpectrumDialog extends DialogPreference {
    /**
     * Base key; the two stored values live under this key with the max and min suffixes from
     * Constants appended.
     */
    private String prefKey;
    private String centeredName;
    private SharedPreferences prefs;
    private NumberPicker pickerMin;
    private TextView textMin;
    private NumberPicker pickerMax;
    private TextView textMax;
    private static final String EMPTY_STRING = "";
    /**
     * Fallback values read when nothing has been saved yet under the max or min key.
     */
    private int defaultMaxValue;
    private int defaultMinValue;

    public AbstractSeekbarSpectrumDialog(Context context, AttributeSet attrs,
                                         String prefsKey, String centeredName, int defaultMaxValue,
                                         int defaultMinValue) {
        super(context, attrs);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefKey = prefsKey;
        this.centeredName = centeredName;
        this.defaultMaxValue = defaultMaxValue;
        this.defaultMinValue = defaultMinValue;
        this.setDialogLayoutResource(R.layout.dialog_sliderspectrums);
        this.setPositiveButtonText(R.string.ok);
        this.setNegativeButtonText(R.string.cancel);
    }

    @Override
    public View onCreateDialogView() {
        View v = super.onCreateDialogView();
        // Max-Pickers
        this.pickerMax = (NumberPicker) v.findViewById(R.id.numberpicker_max);
        this.textMax = (TextView) v.findViewById(R.id.textview_max);
        // Shows the saved max, or the default on first open, in both the label and the picker, so
        // the label starts out matching what a plain OK would save again.
        int maxValueSpectralized = prefs.getInt(prefKey + Constants.PREFS_KEY_SUFFIX_MAX, this.defaultMaxValue);
        this.textMax.setText(String.valueOf(maxValueSpectralized));
        this.pickerMax.setCurrent(maxValueSpectralized);

        // Min-Pickers
        this.pickerMin = (NumberPicker) v.findViewById(R.id.numberpicker_min);
        this.textMin = (TextView) v.findViewById(R.id.textview_min);
        int minValueSpectralized = prefs.getInt(prefKey + Constants.PREFS_KEY_SUFFIX_MIN, this.defaultMinValue);
        this.textMin.setText(String.valueOf(minValueSpectralized));
        this.pickerMin.setCurrent(minValueSpectralized);

        // Each picker's text field has the same id, edittext_timepicker, so it is looked up inside
        // that picker's own subtree rather than in the dialog view.
        EditText editTextMax = (EditText) pickerMax.findViewById(R.id.edittext_timepicker);
        editTextMax.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty check keeps Integer.valueOf from parsing a cleared field. A typed max
                // is accepted only if it is strictly greater than the current min label. For
                // example, with min 60, typing 50 leaves the max label at its last accepted value.
                if (!s.toString().equals(EMPTY_STRING)
                        && (Integer.valueOf(s.toString()).intValue() > Integer.valueOf(textMin.getText().toString())
                        .intValue())) {
                    AbstractSeekbarSpectrumDialog.this.textMax.setText(s);
                }
            }
        });

        EditText editTextMin = (EditText) pickerMin.findViewById(R.id.edittext_timepicker);
        editTextMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the max watcher: a typed min is accepted only below the current max
                // label, so the two labels together always keep min < max.
                if (!s.toString().equals(EMPTY_STRING)
                        && (Integer.valueOf(s.toString()).intValue() < Integer.valueOf(textMax.getText()
                        .toString()).intValue())) {
                    AbstractSeekbarSpectrumDialog.this.textMin.setText(s);
                }
            }
        });

        TextView centeredText = (TextView) v.findViewById(R.id.textview_centername);
        centeredText.setText(centeredName);

        return v;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only the OK button persists anything. commit writes synchronously, so the values can be
        // read back as soon as the dialog closes.
        if (positiveResult) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(prefKey + Constants.PREFS_KEY_SUFFIX_MAX, Integer.valueOf(this.textMax.getText().toString()));
            editor.putInt(prefKey + Constants.PREFS_KEY_SUFFIX_MIN, Integer.valueOf(this.textMin.getText().toString()));
            editor.commit();
        }
    }
}
