/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    private final List<String> xVals;
    private final ArrayList<DataSet> dataSets;

    public ChartData(List<String> xVals, ArrayList<DataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public ArrayList<DataSet> getDataSets() {
        return dataSets;
    }
}
