/*
 * Applies every added table step to the same cell, result and canvases in insertion order, so a
 * group of steps can stand wherever a single step is expected.
 */
package app.pipeline;

import app.chart.ReportResult;
import app.render.DrawingCanvas;
import app.render.TableCell;
import app.render.TableStep;

import java.util.ArrayList;
import java.util.Iterator;

public class CompositeStep implements TableStep {
    protected ArrayList children = new ArrayList();

    public void addChild(final TableStep child) {
        children.add(child);
    }

    @Override
    public void apply(final TableCell cell, final ReportResult result, final DrawingCanvas[] canvases) {
        final Iterator iterator = children.iterator();

        // An empty group leaves the cell untouched, and a step that throws skips the steps after
        // it.
        while (iterator.hasNext()) {
            ((TableStep) iterator.next()).apply(cell, result, canvases);
        }
    }
}
