/*
 * Fills the shared start screen with seven buttons and launches the matching activity for the
 * clicked button. It also opens preferences on request. Menu items pass through ActivityUtils
 * first.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.content.Intent;
import android.view.MenuItem;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.preferences.PreferencesActivity;
import de.nornenex.companion.commons.activities.AbstractStartActivity;

public class StartActivity extends AbstractStartActivity {

    /**
     * These indices must match the positions in getDrawablesResourceIds and getTexts. Button 2,
     * for example, shows btn_sb_analysis and the analysis text and opens AnalysisActivity.
     */
    private static final int ADD = 0;
    private static final int LIST = 1;
    private static final int ANALYZE = 2;
    private static final int SHARE = 3;
    private static final int EXPORT = 4;
    private static final int HELP = 5;
    private static final int EXTENSIONS = 6;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A new ActivityUtils is built per menu event, unlike the other activities, which keep one
        // in a field.
        ActivityUtils utils = new ActivityUtils(this);
        boolean consumed = utils.onOptionsItemSelected(item);
        if (!consumed) consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    public int[] getDrawablesResourceIds() {
        // Seven icons in ADD..EXTENSIONS order. Adding or reordering here requires the same change
        // in getTexts and in the constants.
        return new int[] {
                R.drawable.btn_sb_add,
                R.drawable.btn_sb_list,
                R.drawable.btn_sb_analysis,
                R.drawable.btn_sb_share,
                R.drawable.btn_sb_export,
                R.drawable.btn_sb_help,
                R.drawable.btn_sb_extensions
        };
    }

    @Override
    public String[] getTexts() {
        // Text at index i labels the icon at index i, so both arrays must keep the same length and
        // order.
        return new String[] {
                getString(R.string.add),
                getString(R.string.list),
                getString(R.string.analysis),
                getString(R.string.share),
                getString(R.string.export),
                getString(R.string.help),
                getString(R.string.extensions)
        };
    }

    @Override
    public void onButtonClick(int whichOne) {
        // An index outside 0–6 matches no case and opens nothing.
        switch (whichOne) {
            case ADD:
                this.startActivity(new Intent(this, AddBloodPressureActivity.class));
                break;
            case LIST:
                this.startActivity(new Intent(this, BloodPressureListActivity.class));
                break;
            case ANALYZE:
                this.startActivity(new Intent(this, AnalysisActivity.class));
                break;
            case SHARE:
                this.startActivity(new Intent(this, ShareActivity.class));
                break;
            case EXPORT:
                this.startActivity(new Intent(this, ExportActivity.class));
                break;
            case HELP:
                this.startActivity(new Intent(this, HelpActivity.class));
                break;
            case EXTENSIONS:
                // The extensions button opens PurchaseActivity without a product id extra, unlike
                // the export and import screens.
                this.startActivity(new Intent(this, PurchaseActivity.class));
                break;
        }
    }

    @Override
    public void startPreferencesActivity() {
        this.startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
    }
}
