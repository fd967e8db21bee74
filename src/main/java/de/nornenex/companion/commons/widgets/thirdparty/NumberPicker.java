package de.nornenex.companion.commons.widgets.thirdparty;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.nornenex.companion.commons.R;

/**
 * A number field between a "+" button above and a "-" button below. The field has the id
 * {@code edittext_timepicker}, so text watchers can be added to it.
 */
public class NumberPicker extends LinearLayout {

    private final EditText editText;

    public NumberPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        editText = new EditText(context);
        editText.setId(R.id.edittext_timepicker);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setGravity(Gravity.CENTER);
        addView(createButton(context, "+", 1));
        addView(editText);
        addView(createButton(context, "-", -1));
    }

    private Button createButton(final Context context, final String label, final int step) {
        final Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setCurrent(getCurrent() + step);
            }
        });
        return button;
    }

    /**
     * @return the number in the field, or 0 while it holds none
     */
    public int getCurrent() {
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCurrent(final int current) {
        editText.setText(String.valueOf(current));
    }
}
