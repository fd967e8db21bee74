package data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.Measurement;

/**
 * The readings of a period that an analysis or a report is computed from. It travels in intents
 * to the full-screen charts, so the context is not kept there.
 */
public abstract class DataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    protected transient Context context;

    /**
     * The readings handed in; a subclass may drop them once it has aggregated them.
     */
    protected List<? extends Measurement> measurements;

    private final int count;

    public DataSource(Context context, List<? extends Measurement> measurements) {
        this.context = context;
        this.measurements = new ArrayList<>(measurements);
        this.count = measurements.size();
    }

    /**
     * The number of readings handed in.
     */
    public int getCount() {
        return count;
    }

    public abstract Collection<? extends Measurement> getMeasurements();

    /**
     * Rounds to two decimal places, e.g. 16.666 gives 16.67.
     */
    protected double roundValue(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
