/*
 * Base for analysis pages: the activity sends data in through updateStats, and onCreate restores a
 * static set shared by all instances from saved state and keeps the fragment instance across
 * configuration changes.
 */
package app.analysis;

import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

import data.DataSource;

public abstract class AnalysisFragment extends Fragment implements Serializable {

    protected static DataSource sharedStats;

    public AnalysisFragment() {
    }

    public abstract void updateStats(final DataSource stats);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value under "STAT_MANAGER" replaces the static field for every instance.
        if (savedInstanceState != null && savedInstanceState.containsKey("STAT_MANAGER")) {
            sharedStats = (DataSource) savedInstanceState.getSerializable("STAT_MANAGER");
        }
        setRetainInstance(true);
    }
}
