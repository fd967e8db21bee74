/*
 * Stand-in for the kankan wheel widget, which no registry serves: only the members the other
 * version calls. WheelView is a plain View that holds its adapter and current item and draws it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelViewAdapter adapter;
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    /** Items outside the adapter's range are ignored, as a wheel cannot turn there. */
    public void setCurrentItem(int index) {
        if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
            currentItem = index;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float y = getHeight() / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int item = currentItem + offset;
            if (item >= 0 && item < adapter.getItemsCount()) {
                paint.setColor(offset == 0 ? 0xff000000 : 0xff909090);
                canvas.drawText(adapter.getItemText(item).toString(), getWidth() / 2f, y + offset * 48 + 14, paint);
            }
        }
    }
}
