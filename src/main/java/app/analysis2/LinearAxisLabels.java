package app.analysis2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Generate the axis label for a linear axis.
 */
public class LinearAxisLabels extends ArrayList<String> {
    private final DecimalFormat formatter = new DecimalFormat("#0.0");

    private final int steps;
    private final double min;
    private final double max;

    /**
     * Create linear axis labels builder.
     *
     * @param steps Number of steps; there are steps + 1 labels.
     * @param min   The minimum value.
     * @param max   The maximum value.
     */
    public LinearAxisLabels(int steps, double min, double max) {
        this.steps = steps;
        this.min = min;
        this.max = max;
    }

    @Override
    public String get(int index) {
        // Example: steps 4, min 0, max 100 and index 1 give 25.0. Steps must be positive; with 0,
        // index 0 divides 0 by 0.0 and yields NaN.
        double v = min + (max - min) * index / (double) steps;
        return formatter.format(v);
    }

    @Override
    public int size() {
        // Labels come from get and size alone; the inherited list storage stays empty.
        return steps + 1;
    }
}
