package de.nornenex.companion.commons.fragments;

import android.support.v4.app.Fragment;

import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import java.io.Serializable;

/**
 * A page of the analysis screen, filled from a statistics manager.
 */
public abstract class ChartFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;

    protected StatisticsManager statsManager;

    /**
     * Hands the statistics to show to the fragment, before or after its view exists.
     */
    public abstract void setData(StatisticsManager statsManager);
}
