package de.nornenex.companion.commons.data.model.statistics;

import android.content.Context;

import de.nornenex.companion.commons.data.model.Measurement;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for statistics over a list of measurements. Subclasses compute their figures from
 * {@link #measurements} in their constructor.
 */
public abstract class StatisticsManager implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized with the manager.
     */
    protected transient Context context;

    protected List<? extends Measurement> measurements;

    /**
     * The number of measurements given to the constructor.
     */
    protected int count;

    public StatisticsManager(final Context context, final List<? extends Measurement> measurements) {
        this.context = context;
        this.measurements = measurements;
        this.count = measurements.size();
    }

    public List<? extends Measurement> getDataList() {
        return measurements;
    }

    public int getCount() {
        return count;
    }
}
