/*
 * Passes one filter call to every child filter in the order the children were added, giving each
 * the same table, matrix, vector, indices and canvases.
 */
package app.pipeline;

import java.util.ArrayList;
import java.util.Iterator;

import app.render.ChartFilter;
import app.render.DrawingCanvas;
import app.render.ReportTable;

public class CompositeFilter implements ChartFilter {
    protected ArrayList children = new ArrayList();

    public void addChild(final ChartFilter drawStep) {
        children.add(drawStep);
    }

    @Override
    public void filter(final ReportTable table, final float[][] matrix, final float[] vector, final int first, final int second, final DrawingCanvas[] canvases) {
        final Iterator iterator = children.iterator();

        // The arrays are shared, so a change one child makes to matrix, vector or canvases is seen
        // by the children after it.
        while (iterator.hasNext()) {
            ((ChartFilter) iterator.next()).filter(table, matrix, vector, first, second, canvases);
        }
    }
}
