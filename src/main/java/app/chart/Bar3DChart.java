/*
 * Draws a bar chart whose bars can get a skewed top face and right side to look three-dimensional,
 * plus highlight overlays, arrows and value labels. Each bar is built in value units, spanning x
 * to x+1 minus the bar space, and mapped to pixels through the base chart's transforms. drawBars
 * first builds all face paths, then draws rectangles and faces in a second pass that walks the
 * same data set and entry order. Face colors come from lightColors and darkColors, which
 * setColorTemplate builds, so a template must be set before drawing.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.data.DataSet;
import app.data.Entry;
import app.utils.ColorTemplate;

import java.util.ArrayList;

public class Bar3DChart extends BaseChart {

    private RectF barRect = new RectF();
    /**
     * Fraction of one x unit left empty per bar, split equally between both sides; setBarSpace
     * stores its percent divided by 100.
     */
    private float barSpace;
    private boolean draw3D;
    /**
     * Horizontal offset, in x units, of the back edge of the top face and side, which gives the
     * slant.
     */
    private float skew;
    /**
     * Scales face height: 1 makes the top face as tall on screen as one x unit is wide.
     */
    private float depth;
    private boolean drawHighlightArrow;

    /**
     * for each data set we need another set of colors that is used for the sides
     * of the bars
     */
    private ArrayList<ArrayList<Integer>> lightColors;
    private ArrayList<ArrayList<Integer>> darkColors;

    protected Bar3DChart() {
        super(null);
    }

    @Override
    protected void prepareValues(boolean keepZeroOrigin) {
        super.prepareValues(keepZeroOrigin);
        // With zero origin off and no negative values, the axis starts at the smallest value, so
        // deltaY is recomputed for the narrower range.
        if(!startAtZero && getYMin() >= 0) {
            yChartMin = getYMin();
            deltaY = Math.abs(yChartMax - yChartMin);
        }

        // A bar at index x reaches x+1, so the range grows by one unit to keep the last bar in
        // view.
        deltaX += 1f;
    }

    @Override
    protected void releaseBuffers() {
    }

    @Override
    protected void drawBars() {

        ArrayList<Path> sideBuffers = new ArrayList<Path>();
        ArrayList<Path> frontBuffers = new ArrayList<Path>();
        ArrayList<DataSet> sets = data.getDataSets();

        if (draw3D) {

            float[] v = new float[4];
            v[0] = 0;
            v[1] = 0;
            v[2] = 1;
            v[3] = 0;

            transformPointArray(v);

            // Keeps the pixel width of one x unit as a vertical offset from the origin.
            v[3] = v[2] - v[0];
            v[2] = 0;
            v[1] = 0;
            v[0] = 0;

            // The offset, touch and value transforms are undone in reverse order, turning that
            // pixel distance into a y span in value units.
            Matrix mat = new Matrix();

            offsetMatrix.invert(mat);
            mat.mapPoints(v);

            touchMatrix.invert(mat);
            mat.mapPoints(v);

            valueToPxMatrix.invert(mat);
            mat.mapPoints(v);

            // Example: if one x unit is 40 px wide and 40 px of height equals 8 value units, depth
            // 0.5 gives a face 4 units tall.
            float length = Math.abs(v[3] - v[1]) * depth;

            for (int i = 0; i < data.getDataSetCount(); i++) {

                ArrayList<Entry> large = sets.get(i).getYVals();

                for (int j = 0; j < large.size(); j++) {

                    float x = large.get(j).getXIndex();
                    float val = large.get(j).getVal();

                    float left = x + barSpace / 2f;
                    float right = x + 1f - barSpace / 2f;

                    // Negative and NaN values are clamped to 0, so faces of bars below the
                    // baseline sit on it.
                    if (!(val >= 0))
                        val = 0;

                    Path front = new Path();
                    front.moveTo(left, val);
                    front.lineTo(left + skew, val + length);
                    front.lineTo(right + skew, val + length);
                    front.lineTo(right, val);

                    frontBuffers.add(front);

                    // The side runs from the bar's top down to zero, shifted by skew and raised by
                    // length at its back edge.
                    Path side = new Path();
                    side.moveTo(right, val);
                    side.lineTo(right + skew, val + length);
                    side.lineTo(right + skew, length);
                    side.lineTo(right, 0);

                    sideBuffers.add(side);
                }
            }

            transformPaths(frontBuffers);

            transformPaths(sideBuffers);
        }

        // Index into both path lists, which were filled in the same set-then-entry order; every
        // branch below must advance it once per entry, skipped ones included, or later bars would
        // get another bar's faces.
        int sideRectIndex = 0;

        for (int i = 0; i < data.getDataSetCount(); i++) {

            DataSet set = sets.get(i);
            ArrayList<Entry> large = set.getYVals();

            // Lists are picked by data set index modulo the template's color set count, so with
            // two color sets the third data set reuses the first.
            ArrayList<Integer> allColors = this.colorTemplate.getDataSetColors(i
                    % this.colorTemplate.getColors().size());

            ArrayList<Integer> fromSides = lightColors.get(i
                    % this.colorTemplate.getColors().size());

            ArrayList<Integer> highSides = darkColors.get(i
                    % this.colorTemplate.getColors().size());

            for (int j = 0; j < set.getEntryCount(); j++) {

                renderPaint
                        .setColor(allColors
                                .get(j % allColors.size()));

                int x = large.get(j).getXIndex();
                float val = large.get(j).getVal();

                float left = x + barSpace / 2f;
                float right = x + 1f - barSpace / 2f;

                // top becomes the larger of val and 0, val the smaller, so bars grow from zero
                // either way; -3 gives top 0, bottom -3.
                float top = val >= 0 ? val : 0;

                if (!(val <= 0))
                    val = 0;

                barRect.set(left, top, right, val);
                transformRect(barRect);

                if (isOffContentRight(barRect.left)) {
                    // The paths of this set's remaining bars are skipped too.
                    sideRectIndex += set.getEntryCount() - j;
                    break;
                }

                // A bar wholly left of the content area is not drawn but still uses up its face
                // index.
                if (isOffContentLeft(barRect.right)) {

                    sideRectIndex++;
                    continue;
                }

                drawCanvas.drawRect(barRect, renderPaint);

                if (draw3D) {

                    // top face
                    renderPaint.setColor(fromSides
                            .get(j % fromSides.size()));
                    drawCanvas.drawPath(frontBuffers
                            .get(sideRectIndex), renderPaint);

                    // right side
                    renderPaint.setColor(highSides
                            .get(j % highSides.size()));
                    drawCanvas.drawPath(sideBuffers
                            .get(sideRectIndex), renderPaint);
                }

                sideRectIndex++;
            }
        }


    }

    /**
     * For each template color set, builds a lighter list (saturation down 0.1, brightness up 0.1)
     * and a darker one (the reverse); saturation 0.5 and value 0.7 yield 0.4/0.8 and 0.6/0.6.
     */
    protected void createSideColors() {

        lightColors = new ArrayList<ArrayList<Integer>>();
        darkColors = new ArrayList<ArrayList<Integer>>();

        float[] hsv = new float[3];

        for (int i = 0; i < colorTemplate.getColors().size(); i++) {

            ArrayList<Integer> colors = colorTemplate.getDataSetColors(i);
            ArrayList<Integer> fromSide = new ArrayList<Integer>();
            ArrayList<Integer> highSide = new ArrayList<Integer>();

            for (int j = 0; j < colors.size(); j++) {

                Color.colorToHSV(colors.get(j), hsv);
                hsv[1] -= 0.1f;
                hsv[2] += 0.1f;
                fromSide.add(Color.HSVToColor(hsv));

                // Reconverts from the original color so the darker shade does not start from the
                // lightened values left in hsv.
                Color.colorToHSV(colors.get(j), hsv);
                hsv[1] += 0.1f;
                hsv[2] -= 0.1f;
                highSide.add(Color.HSVToColor(hsv));
            }

            lightColors.add(fromSide);
            darkColors.add(highSide);
        }
    }

    @Override
    protected void drawHighlighted() {

        if (!highlightEnabled || !highlightIndicatorEnabled)
            return;

        // Arrow height is 4% of the y range: with deltaY 100 and a value of 50, the tip sits at
        // 51.2 and the base at 54.
        float shadowSpan = deltaY * 0.04f;

        if (valuesToHighlight()) {

            // We must draw every highlighted value.
            for (int i = 0; i < highlights.length; i++) {

                int xIndex = highlights[i].getXIndex();

                if (xIndex >= data.getXValCount() || xIndex < 0)
                    continue;

                float val = getYValue(xIndex, highlights[i].getDataSetIndex());

                // Reset on each pass because the arrow below raises alpha to 200 on this shared
                // paint.
                highlightPaint.setAlpha(120);

                float left = xIndex + (barSpace / 2f);
                float right = xIndex + 1f - (barSpace / 2f);

                float top = val >= 0 ? val : 0;
                float bottom = val <= 0 ? val : 0;

                RectF bounds = new RectF(left, top, right, bottom);
                transformRect(bounds);

                drawCanvas.drawRect(bounds, highlightPaint);

                if (drawHighlightArrow) {
                    highlightPaint.setAlpha(200);

                    // arrow on top of bar to indicate highlight
                    Path arrow = new Path();
                    arrow.moveTo(xIndex + 0.5f, val + shadowSpan * 0.3f);
                    arrow.lineTo(xIndex + 0.2f, val + shadowSpan);
                    arrow.lineTo(xIndex + 0.8f, val + shadowSpan);
                    transformPath(arrow);

                    drawCanvas.drawPath(arrow, highlightPaint);
                }
            }
        }
    }

    public float getBarSpace() {
        return barSpace * 100f;
    }

    public float getDepth() {
        return depth;
    }

    public float getSkew() {
        return skew;
    }

    /**
     * Labels appear only while fewer x values exist than maxVisibleCount scaled by scaleX.
     */
    @Override
    protected void drawValues() {

        // if values are drawn
        if (drawYValues && data.getXValCount() < maxVisibleCount
                * scaleX) {

            ArrayList<DataSet> dataSets = data.getDataSets();

            for (int i = 0; i < data.getDataSetCount(); i++) {

                ArrayList<Entry> entries = dataSets.get(i).getYVals();

                // Holds interleaved x,y pixel pairs, so the pair starting at j belongs to entry
                // j/2; each label is drawn 12 px above its point.
                float[] valuePoints = generateTransformedValues(entries, 0.5f);

                for (int j = 0; j < valuePoints.length; j += 2) {

                    if (isOffContentRight(valuePoints[j]))
                        break;

                    if (isOffContentLeft(valuePoints[j])) continue;

                    float val = entries.get(j / 2).getVal();

                    if (drawUnitInChart)
                        drawCanvas.drawText(valueFormat.format(val)
                                + unit, valuePoints[j],
                                valuePoints[j + 1] - 12, valuePaint);
                    else
                        drawCanvas.drawText(valueFormat.format(val), valuePoints[j],
                                valuePoints[j + 1] - 12, valuePaint);
                }
            }
        }
    }

    @Override
    protected void initHighlightPaint() {

        super.initHighlightPaint();

        // Replaces the superclass paint with an anti-aliased black fill at alpha 120, the alpha
        // drawHighlighted resets to.
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.rgb(0, 0, 0));
        highlightPaint.setAlpha(120);
    }

    /**
     * Set this to true to draw the highlightning arrow into the chart in case
     * of a three-dimensional chart
     */
    public void setDrawHighlightArrow(boolean enabled) {
        drawHighlightArrow = enabled;
    }

    public void set3DEnabled(boolean enabled) {
        draw3D = enabled;
    }

    /**
     * Set the space between the 3D bars, in percent.
     */
    public void setBarSpace(float space) {
        // Example: 20 becomes 0.2, leaving 0.1 on each side and bars 0.8 units wide.
        this.barSpace = space / 100f;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    @Override
    public void setColorTemplate(ColorTemplate template) {
        super.setColorTemplate(template);
        // Side colors are rebuilt on each template change because drawBars indexes them by the
        // template's color set count.
        createSideColors();
    }




}
