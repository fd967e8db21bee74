/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class DataSet {

    private final ArrayList<Entry> yVals;
    private final int type;

    /** type picks the set's colour from the chart's ColorTemplate, in the order the sets are added. */
    public DataSet(ArrayList<Entry> yVals, int type) {
        this.yVals = yVals;
        this.type = type;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    public int getType() {
        return type;
    }
}
