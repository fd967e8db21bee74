package de.nornenex.companion.commons;

import android.widget.Button;

/**
 * Disables a button while an edited text is empty and enables it again once the text is filled.
 */
public class OnEmptyTextEditListener {

    private final Button button;

    public OnEmptyTextEditListener(final Button button) {
        this.button = button;
    }

    public void onTextEditEmpty() {
        button.setEnabled(false);
    }

    public void onTextEditEmptyNoMore() {
        button.setEnabled(true);
    }
}
