/*
 * Passes each report event on to every registered listener, so a group of listeners acts as a
 * single ReportListener. Each callback walks the shared list in registration order and hands its
 * arguments on unchanged, and with no listeners a callback does nothing. A listener that throws
 * stops the dispatch, so later listeners miss that event. Registration and dispatch use the same
 * list, which must not change while an event is being delivered.
 */
package app.pipeline;

import java.util.ArrayList;
import java.util.Iterator;

import app.chart.ChartSeries;
import app.chart.ChartStyle;
import app.chart.ReportResult;
import app.render.PageWriter;
import app.render.ReportListener;

public class CompositeListener implements ReportListener {
    /**
     * Insertion order is delivery order, and duplicates are kept, so a listener added twice hears
     * each event twice.
     */
    protected ArrayList listeners = new ArrayList();

    @Override
    public void onStart(final PageWriter pageWriter, final ChartSeries chartSeries, final float value, final ChartStyle chartStyle) {
        final Iterator iterator = listeners.iterator();

        // Each element is cast as it is reached, so anything other than a ReportListener that a
        // subclass puts in the list fails here with ClassCastException.
        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onStart(pageWriter, chartSeries, value, chartStyle);
        }
    }

    @Override
    public void onBegin(final PageWriter pageWriter, final ChartSeries chartSeries) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onBegin(pageWriter, chartSeries);
        }
    }

    @Override
    public void onEnd(final PageWriter pageWriter, final ChartSeries chartSeries) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onEnd(pageWriter, chartSeries);
        }
    }

    @Override
    public void onUpdate(final PageWriter pageWriter, final ChartSeries chartSeries, final float value) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onUpdate(pageWriter, chartSeries, value);
        }
    }

    @Override
    public void onFinish(final PageWriter pageWriter, final ChartSeries chartSeries) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onFinish(pageWriter, chartSeries);
        }
    }

    @Override
    public void onLabel(final PageWriter pageWriter, final ChartSeries chartSeries, final ReportResult reportResult, final String label) {
        final Iterator iterator = listeners.iterator();

        // The same ReportResult and label references reach every listener, so any change one
        // listener makes to the result is visible to the listeners after it.
        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onLabel(pageWriter, chartSeries, reportResult, label);
        }
    }

    @Override
    public void onScale(final PageWriter pageWriter, final ChartSeries chartSeries, final float value) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onScale(pageWriter, chartSeries, value);
        }
    }

    @Override
    public void onDraw(final PageWriter pageWriter, final ChartSeries chartSeries, final float value, final int index, final ChartStyle chartStyle) {
        final Iterator iterator = listeners.iterator();

        // Index and style are passed through as given, with no bounds or null checks at this
        // level.
        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onDraw(pageWriter, chartSeries, value, index, chartStyle);
        }
    }

    @Override
    public void onClear(final PageWriter pageWriter, final ChartSeries chartSeries) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onClear(pageWriter, chartSeries);
        }
    }

    @Override
    public void onMove(final PageWriter pageWriter, final ChartSeries chartSeries, final float value) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onMove(pageWriter, chartSeries, value);
        }
    }

    @Override
    public void onResize(final PageWriter pageWriter, final ChartSeries chartSeries, final float value) {
        final Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ((ReportListener) iterator.next()).onResize(pageWriter, chartSeries, value);
        }
    }

    /**
     * Adding a listener from inside a callback during dispatch makes the ArrayList iterator throw
     * ConcurrentModificationException on its next step.
     */
    public void addListener(final ReportListener listener) {
        listeners.add(listener);
    }
}
