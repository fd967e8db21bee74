/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;

import java.util.ArrayList;

public class ColorTemplate {

    private final ArrayList<Integer> dataSetColors = new ArrayList<>();

    /** One colour resource per data set, resolved with the context. */
    public void addDataSetColors(int[] colorIds, Context context) {
        for (int id : colorIds) {
            dataSetColors.add(context.getResources().getColor(id));
        }
    }

    /** The colours of one data set's entries (a pie's slices), one resource per entry. */
    public void addColorsForDataSets(int[] colorIds, Context context) {
        addDataSetColors(colorIds, context);
    }

    public int getColor(int index) {
        return dataSetColors.isEmpty() ? 0xff000000 : dataSetColors.get(index % dataSetColors.size());
    }
}
