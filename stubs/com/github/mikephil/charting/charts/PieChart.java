/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class PieChart extends Chart {

    private boolean usePercentValues;
    private boolean drawXValues = true;
    private boolean drawCenterText = true;
    private boolean drawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDrawXValues(boolean drawXValues) {
        this.drawXValues = drawXValues;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    private float total(DataSet set) {
        float sum = 0;
        for (Entry e : set.getYVals()) {
            sum += e.getVal();
        }
        return sum;
    }

    /** Middle of the entry's slice, halfway out. */
    @Override
    protected float[] position(int setIndex, Entry entry) {
        DataSet set = data.getDataSets().get(setIndex);
        float start = 0, sum = total(set), radius = Math.min(getWidth(), getHeight()) / 4f;
        for (Entry e : set.getYVals()) {
            if (e == entry) {
                double angle = Math.toRadians((start + e.getVal() / 2) / sum * 360);
                return new float[]{getWidth() / 2f + (float) Math.cos(angle) * radius, getHeight() / 2f + (float) Math.sin(angle) * radius};
            }
            start += e.getVal();
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null && !data.getDataSets().isEmpty()) {
            DataSet set = data.getDataSets().get(0);
            float sum = total(set), start = 0, radius = Math.min(getWidth(), getHeight()) / 2f - offsetTop;
            RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            paint.setTextSize(24);
            for (int i = 0; i < set.getYVals().size(); i++) {
                Entry e = set.getYVals().get(i);
                paint.setColor(colorTemplate.getColor(i));
                canvas.drawArc(oval, start / sum * 360, e.getVal() / sum * 360, true, paint);
                start += e.getVal();
                float[] p = position(0, e);
                paint.setColor(0xff000000);
                if (drawYValues) {
                    canvas.drawText(usePercentValues ? formatValue(e.getVal() / sum * 100) + " %" : formatValue(e.getVal()), p[0], p[1], paint);
                }
                if (drawXValues && data.getXVals() != null && e.getXIndex() < data.getXVals().size()) {
                    canvas.drawText(data.getXVals().get(e.getXIndex()), p[0], p[1] + 26, paint);
                }
            }
            if (drawHole) {
                paint.setColor(0xffffffff);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 2, paint);
            }
            if (drawCenterText) {
                paint.setColor(0xff000000);
                canvas.drawText(formatValue(sum), getWidth() / 2f, getHeight() / 2f, paint);
            }
        }
        super.onDraw(canvas);
    }
}
