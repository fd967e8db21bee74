/*
 * Stand-in for the early MPAndroidChart 1.x, which no registry serves: only the members the other
 * version calls. The models keep what they are given; the charts are plain Views that draw them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;

/**
 * The description is drawn at the bottom left in a fixed black 24-pixel paint, unlike
 * MPAndroidChart, which places it at the bottom right; a tap only reports the nearest entry within
 * 48 pixels to the listener and marks nothing on screen, whereas the library draws a highlight on
 * the selected value.
 */
public abstract class Chart extends View {

    protected ChartData data;
    protected ColorTemplate colorTemplate = new ColorTemplate();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String description = "";
    protected boolean drawYValues = true;
    protected boolean touchEnabled = true;
    protected boolean highlightEnabled = true;
    protected int valueDigits = 1;
    protected float offsetLeft = 12, offsetTop = 12, offsetRight = 12, offsetBottom = 12;
    private OnChartValueSelectedListener listener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    public ChartData getData() {
        return data;
    }

    public void setColorTemplate(ColorTemplate colorTemplate) {
        this.colorTemplate = colorTemplate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawYValues(boolean drawYValues) {
        this.drawYValues = drawYValues;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setValueDigits(int valueDigits) {
        this.valueDigits = valueDigits;
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    protected String formatValue(float value) {
        return String.format("%." + valueDigits + "f", value);
    }

    /** Screen position of an entry of the given set, or null where the chart has none. */
    protected abstract float[] position(int setIndex, Entry entry);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xff000000);
        paint.setTextSize(24);
        canvas.drawText(description, offsetLeft, getHeight() - 4, paint);
    }

    /** A tap selects the entry nearest to it and tells the listener; a miss selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || event.getAction() != MotionEvent.ACTION_UP) {
            return touchEnabled;
        }
        Entry nearest = null;
        int nearestSet = -1;
        double best = 48;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            DataSet set = data.getDataSets().get(i);
            for (Entry entry : set.getYVals()) {
                float[] p = position(i, entry);
                double distance = p == null ? Double.MAX_VALUE : Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                if (distance < best) {
                    best = distance;
                    nearest = entry;
                    nearestSet = i;
                }
            }
        }
        if (listener != null && highlightEnabled && nearest != null) {
            listener.onValuesSelected(new Entry[]{nearest}, new Highlight[]{new Highlight(nearest.getXIndex(), nearestSet)});
        } else if (listener != null) {
            listener.onNothingSelected();
        }
        return true;
    }
}
