/*
 * Shows the export options for the format held by the host's date fragment: checkbox text_bit_N
 * stands for bit N of the text mask, graphics_bit_N for bit N of the graphics mask, plus a paper
 * size spinner. onResume loads both masks from preferences and sets the checkboxes, showing the
 * graphics section only for format 1; onPause writes the masks back. getTextFlags,
 * getGraphicsFlags and getSelectedFormat read the current widgets for the PDF settings built in
 * startExport, so they need onCreateView to have run.
 */
package app.export;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.report.ReportSettings;
import de.nornenex.bloodpressurecompanion.R;

public class ExportOptionsFragment extends Fragment {
    private DateRangeFragment dateFragment;

    private TextView summaryView;
    private Spinner formatSpinner;

    private int textExportFlags;
    private int graphicsExportFlags;

    private SharedPreferences prefs;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Requires the host to be BaseExportActivity. The export format is read from its date
        // fragment.
        dateFragment = ((BaseExportActivity) getActivity()).getDateFragment();

        setRetainInstance(true);
    }

    /**
     * A checkbox absent from the layout counts as unchecked, so its bit stays 0.
     */
    private boolean isCheckedById(int id) {
        CheckBox checkBox = (CheckBox) rootView.findViewById(id);
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * The text mask is stored for formats 1 and 2 and the graphics mask only for format 1, so
     * pausing with CSV selected leaves the stored graphics mask as it was.
     */
    private void saveOptions() {
        SharedPreferences.Editor e = prefs.edit();

        if (dateFragment.getFormat() == 1 || dateFragment.getFormat() == 2) {
            e.putInt("de.nornenex.bloodpressurecompanion.textexports", getTextFlags());
        }
        if (dateFragment.getFormat() == 1) {
            e.putInt("de.nornenex.bloodpressurecompanion.graphicsexport", getGraphicsFlags());
        }
        e.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_export_options, container,false);
        summaryView = (TextView) rootView.findViewById(R.id.summary_text);
        // This spinner holds the paper size, not the export format.
        formatSpinner = (Spinner) rootView.findViewById(R.id.paper_size_spinner);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveOptions();
    }

    /**
     * Like isCheckedById, skips ids missing from the layout without error.
     */
    private void setCheckedById(int id, boolean checked) {
        CheckBox checkBox = (CheckBox) rootView.findViewById(id);
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    private void setVisibilityById(int id, int visibility) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Boxes 3 and 4 are cast directly and must exist in the layout. Box 4 is checked only if bit 4
     * is set and box 3 is already checked, so mask 16 alone leaves both unchecked.
     */
    private void restoreTextOptions() {
        ((CheckBox) rootView.findViewById(R.id.text_bit_3)).setChecked(
                (textExportFlags & (1 << 3)) == (1 << 3));
        ((CheckBox) rootView.findViewById(R.id.text_bit_4)).setChecked(
                (textExportFlags & (1 << 4)) == (1 << 4) && ((CheckBox) rootView.findViewById(R.id.text_bit_3)).isChecked());

        setCheckedById(R.id.text_bit_1, (textExportFlags & (1 << 1)) == (1 << 1));
        setCheckedById(R.id.text_bit_5, (textExportFlags & (1 << 5)) == (1 << 5));
        setCheckedById(R.id.text_bit_6, (textExportFlags & (1 << 6)) == (1 << 6));
        setCheckedById(R.id.text_bit_0, (textExportFlags & (1 << 0)) == (1 << 0));
        setCheckedById(R.id.text_bit_2, (textExportFlags & (1 << 2)) == (1 << 2));
    }

    /**
     * Enables box 4 only while box 3 is checked; disabling does not uncheck it, so getTextFlags
     * still reads its checked state.
     */
    private void bindCheckListeners() {
        final CheckBox readingsListCheckBox = (CheckBox) rootView.findViewById(R.id.text_bit_3);
        readingsListCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((CheckBox) rootView.findViewById(R.id.text_bit_4)).setEnabled(b);
            }
        });
    }

    /**
     * INVISIBLE hides the graphics and paper size widgets but keeps their layout space; the header
     * and box 0 are cast directly and must exist.
     */
    private void setSectionsVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        rootView.findViewById(R.id.graphics_header).setVisibility(visibility);
        rootView.findViewById(R.id.graphics_bit_0).setVisibility(visibility);
        setVisibilityById(R.id.graphics_bit_1, visibility);
        setVisibilityById(R.id.graphics_bit_6, visibility);
        setVisibilityById(R.id.graphics_bit_7, visibility);
        setVisibilityById(R.id.graphics_bit_2, visibility);
        setVisibilityById(R.id.graphics_bit_3, visibility);
        setVisibilityById(R.id.graphics_bit_4, visibility);
        setVisibilityById(R.id.graphics_bit_5, visibility);
        setVisibilityById(R.id.graphics_bit_8, visibility);
        summaryView.setVisibility(visibility);
        formatSpinner.setVisibility(visibility);
    }

    private void restoreGraphicsOptions() {
        ((CheckBox) rootView.findViewById(R.id.graphics_bit_0)).setChecked((graphicsExportFlags & (1 << 0)) == (1 << 0));
        setCheckedById(R.id.graphics_bit_8, (graphicsExportFlags & (1 << 8)) == (1 << 8));
        setCheckedById(R.id.graphics_bit_1, (graphicsExportFlags & (1 << 1)) == (1 << 1));
        setCheckedById(R.id.graphics_bit_6, (graphicsExportFlags & (1 << 6)) == (1 << 6));
        setCheckedById(R.id.graphics_bit_7, (graphicsExportFlags & (1 << 7)) == (1 << 7));
        setCheckedById(R.id.graphics_bit_2, (graphicsExportFlags & (1 << 2)) == (1 << 2));
        setCheckedById(R.id.graphics_bit_3, (graphicsExportFlags & (1 << 3)) == (1 << 3));
        setCheckedById(R.id.graphics_bit_4, (graphicsExportFlags & (1 << 4)) == (1 << 4));
        setCheckedById(R.id.graphics_bit_5, (graphicsExportFlags & (1 << 5)) == (1 << 5));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults when nothing is stored: 255 sets text bits 0 to 7, and 63 sets graphics bits 0
        // to 5, so graphics boxes 6, 7 and 8 start unchecked. Reading on every resume picks up
        // masks saved by onPause; for a format other than 1 or 2 the widgets are left as they
        // were.
        textExportFlags = prefs.getInt("de.nornenex.bloodpressurecompanion.textexports", 255);
        graphicsExportFlags = prefs.getInt("de.nornenex.bloodpressurecompanion.graphicsexport", 63);
        switch (dateFragment.getFormat()) {
            case 1:
                setSectionsVisible(true);
                restoreTextOptions();
                restoreGraphicsOptions();
                bindCheckListeners();
                break;
            case 2:
                setSectionsVisible(false);
                restoreTextOptions();
                bindCheckListeners();
                break;
        }
    }

    protected int getGraphicsFlags() {
        // One bit per box number: boxes 0, 2 and 8 checked give 1 + 4 + 256 = 261.
        int result = ((CheckBox) rootView.findViewById(R.id.graphics_bit_0)).isChecked() ? 1 : 0;
        if (isCheckedById(R.id.graphics_bit_8)) {
            result |= 1 << 8;
        }
        if (isCheckedById(R.id.graphics_bit_1)) {
            result |= 1 << 1;
        }
        if (isCheckedById(R.id.graphics_bit_6)) {
            result |= 1 << 6;
        }
        if (isCheckedById(R.id.graphics_bit_7)) {
            result |= 1 << 7;
        }
        if (isCheckedById(R.id.graphics_bit_2)) {
            result |= 1 << 2;
        }
        if (isCheckedById(R.id.graphics_bit_3)) {
            result |= 1 << 3;
        }
        if (isCheckedById(R.id.graphics_bit_4)) {
            result |= 1 << 4;
        }
        if (isCheckedById(R.id.graphics_bit_5)) {
            result |= 1 << 5;
        }
        return result;
    }

    protected ReportSettings.PaperSize getSelectedFormat() {
        // The spinner entry text must match a PaperSize constant name exactly, since enum valueOf
        // throws IllegalArgumentException otherwise.
        return ReportSettings.PaperSize.valueOf((String) formatSpinner.getSelectedItem());
    }

    protected int getTextFlags() {
        // Boxes 3 and 4 checked alone give 8 + 16 = 24; box 4 counts even while disabled.
        int result = ((CheckBox) rootView.findViewById(R.id.text_bit_3)).isChecked() ? (1 << 3) : 0;
        if (((CheckBox) rootView.findViewById(R.id.text_bit_4)).isChecked()) {
            result |= 1 << 4;
        }
        if (isCheckedById(R.id.text_bit_1)) {
            result |= 1 << 1;
        }
        if (isCheckedById(R.id.text_bit_5)) {
            result |= 1 << 5;
        }
        if (isCheckedById(R.id.text_bit_6)) {
            result |= 1 << 6;
        }
        if (isCheckedById(R.id.text_bit_0)) {
            result |= 1;
        }
        if (isCheckedById(R.id.text_bit_2)) {
            result |= 1 << 2;
        }
        return result;
    }
}
