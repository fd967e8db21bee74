package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Just a little preferences-based state holder for checking whether the user has agreed to the terms laid out
 * in DisclaimerDialogFragment.
 *
 */
public class DisclaimerChecker {
    private Activity activity;
    private SharedPreferences preferences;

    public DisclaimerChecker(Activity parentActivity, SharedPreferences preferences) {
        this.activity = parentActivity;
        this.preferences = preferences;
    }

    public void showDisclaimerIfNeeded() {
        boolean disclaimerAccepted = false;

        try {
            disclaimerAccepted = this.preferences.getBoolean(KEY_DISCLAIMER_ACCEPTED, false);
        } catch (ClassCastException cce) {
            // the value may be stored as a string, so fall back to reading it that way
            String accepted = this.preferences.getString(KEY_DISCLAIMER_ACCEPTED, Boolean.toString(false));
            disclaimerAccepted = Boolean.valueOf(accepted);
        }

        if (!disclaimerAccepted) {
            final DisclaimerDialogFragment dialogFragment = DisclaimerDialogFragment
                    .newInstance(this.preferences);
            dialogFragment.show(activity.getFragmentManager(), null);
        }
    }

    final static String KEY_DISCLAIMER_ACCEPTED = "de.nornenex.prefs.disclaimeraccepted";

}
