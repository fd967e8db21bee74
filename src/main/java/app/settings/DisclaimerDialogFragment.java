/*
 * Shows a blocking disclaimer page and records the user's answer in shared preferences. The
 * factory hands in the preferences, and the instance is retained so that field survives
 * recreation. The dialog loads a web page whose URL tells it whether night mode is on. Accepting
 * stores the flag that DisclaimerChecker reads; declining closes the host activity.
 */
package app.settings;

import app.resourceids.StringIds;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/**
 * A basic disclaimer dialog for gaining the users approval before showing the app for the first time.
 *
 */
public class DisclaimerDialogFragment extends DialogFragment {
    private SharedPreferences preferences;

    public static DisclaimerDialogFragment newInstance(SharedPreferences preferences) {
        DisclaimerDialogFragment fragment = new DisclaimerDialogFragment();
        fragment.preferences = preferences;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // preferences is set only by newInstance, so keeping the same instance across
        // configuration changes keeps that reference.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int mask = Configuration.UI_MODE_NIGHT_MASK;
        final int uiMode = getResources().getConfiguration().uiMode;
        // Only the night bits of uiMode are compared. For example, with night mode on, the %b
        // format adds "?nightmode=true" to the URL.
        final boolean nightMode = (uiMode & mask) == Configuration.UI_MODE_NIGHT_YES;

        WebView disclaimerView = new WebView(getActivity());
        disclaimerView.getSettings().setJavaScriptEnabled(true);
        disclaimerView.loadUrl(String.format(getString(StringIds.disclaimerUrl) + "?nightmode=%b", nightMode));
        disclaimerView.setPadding(10, 10, 10, 10);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(StringIds.disclaimerTitle)
                .setView(disclaimerView)
                .setCancelable(false)
                .setPositiveButton(StringIds.acceptButtonText, this::onAcceptClicked)
                .setNegativeButton(StringIds.declineButtonText, this::onDeclineClicked);

        return builder.create();
    }

    // private helper methods ///////////////////////////////////////////////////////////////////

    private void onAcceptClicked(DialogInterface dialog, int id) {
        // commit writes synchronously, so a later check finds the flag already stored.
        this.preferences.edit().putBoolean(DisclaimerChecker.KEY_DISCLAIMER_ACCEPTED, true).commit();
    }

    private void onDeclineClicked(DialogInterface dialog, int id) {
        // Nothing is stored, so the disclaimer is shown again the next time the check runs.
        getActivity().finish();
    }
}
