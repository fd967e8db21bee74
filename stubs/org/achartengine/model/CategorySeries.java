/*
 * Stand-in for AChartEngine 1.1.0, which no registry serves: only the members this app calls.
 * The model and renderer classes keep what they are given; GraphicalView draws the series.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        add(String.valueOf(values.size()), value);
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** The k-th value stands at x = k + 1. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int k = 0; k < values.size(); k++) {
            series.add(k + 1, values.get(k));
        }
        return series;
    }
}
