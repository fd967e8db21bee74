/*
 * Gives the shared values dialog its summary title and message, and builds instances by setting
 * the values list and name directly.
 */
package app.dialog;

import res.AppStrings;

import java.util.List;

public class SummaryDialogFragment extends ValuesDialogFragment {
    /**
     * The values go into fields rather than arguments, so they are lost when the system recreates
     * the dialog, and the message reads the first three entries.
     */
    public static SummaryDialogFragment create(final List<Integer> values, final String name) {
        final SummaryDialogFragment summaryDialogFragment = new SummaryDialogFragment();
        summaryDialogFragment.values = values;
        summaryDialogFragment.name = name;
        return summaryDialogFragment;
    }

    @Override
    protected int getMessageRes() {
        return AppStrings.summaryMessage;
    }

    @Override
    protected int getTitleRes() {
        return AppStrings.summaryTitle;
    }
}
