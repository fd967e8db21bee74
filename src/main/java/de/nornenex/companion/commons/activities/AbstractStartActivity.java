/*
 * Builds its content in code: a vertical column of buttons inside a ScrollView, one for each text,
 * each with the icon of the same index on its left. A click reports the button's index to
 * onButtonClick. The preferences menu item opens the preferences screen.
 */
package de.nornenex.companion.commons.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nornenex.companion.commons.R;

/**
 * The hub: one button per entry of {@link #getTexts()}, with the icon at the same index of
 * {@link #getDrawablesResourceIds()}. A click hands the index to {@link #onButtonClick(int)}.
 */
public abstract class AbstractStartActivity extends AbstractActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arrays come from the subclass; drawables is indexed by the text index, so it needs
        // at least as many entries as texts.
        final int[] drawables = getDrawablesResourceIds();
        final String[] texts = getTexts();
        final LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < texts.length; i++) {
            // A final copy of i, so each listener keeps its own button's index; the third button
            // reports 2.
            final int whichOne = i;
            final Button button = new Button(this);
            button.setText(texts[i]);
            // Icon on the left; the zeros leave top, right and bottom without a drawable.
            button.setCompoundDrawablesWithIntrinsicBounds(drawables[i], 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onButtonClick(whichOne);
                }
            });
            buttons.addView(button);
        }
        // The ScrollView lets a long column of buttons scroll on small screens.
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(buttons);
        setContentView(scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_activity_preferences) {
            startPreferencesActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract int[] getDrawablesResourceIds();

    public abstract String[] getTexts();

    public abstract void onButtonClick(int whichOne);

    public abstract void startPreferencesActivity();
}
