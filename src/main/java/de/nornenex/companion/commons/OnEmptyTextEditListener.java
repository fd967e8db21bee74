package de.nornenex.companion.commons;

import android.widget.Button;

/**
 * Disables a button while an edited text is empty and enables it again once no text it watches is
 * empty: each text reports its own empty and filled changes.
 */
public class OnEmptyTextEditListener {

    private final Button button;
    private int emptyTexts = 0;

    public OnEmptyTextEditListener(final Button button) {
        this.button = button;
    }

    public void onTextEditEmpty() {
        emptyTexts++;
        button.setEnabled(false);
    }

    public void onTextEditEmptyNoMore() {
        emptyTexts = Math.max(0, emptyTexts - 1);
        button.setEnabled(emptyTexts == 0);
    }
}
