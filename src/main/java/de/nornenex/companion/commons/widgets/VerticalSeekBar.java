/*
 * Shows a stock seek bar turned by a quarter turn. Measurement and size changes swap width and
 * height, so the superclass lays out a horizontal bar along the view's height, and onDraw rotates
 * the canvas to match. Touches are mapped by hand from the y coordinate to a progress value. The
 * dragging flag is set only around setProgress in onTouchEvent, and the wrapped listener reports
 * changes made while it is set as coming from the user.
 */
package de.nornenex.companion.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: the bottom is the minimum and the top the maximum. A drag tells
 * the change listener that the change is the user's, as a plain seek bar's drag does.
 */
public class VerticalSeekBar extends SeekBar {

    private boolean dragging = false;

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // dragging is read at call time, so a change made inside onTouchEvent arrives with
                // fromUser true.
                listener.onProgressChanged(seekBar, progress, fromUser || dragging);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the specs swapped makes the superclass measure a bar whose length comes from our
        // height, and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height maps the superclass's horizontal
        // drawing onto the upright view, with its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Example: height 200 with padding 10 at top and bottom gives 180. A touch at y 100 is
            // 90 above the bottom, which is 0.5, so max 100 gives progress 50. Touches beyond
            // either end clamp to 0 or max, and the minimum of 1 avoids a division by zero.
            final int height = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
            final float fromBottom = getHeight() - getPaddingBottom() - event.getY();
            dragging = true;
            setProgress(Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / height))));
            dragging = false;
            updateThumb();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the thumb to the current progress; the rotated bar does not do it by itself.
     */
    public void updateThumb() {
        // The current size is passed again so the superclass places the thumb anew, with the old
        // size given as 0.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
