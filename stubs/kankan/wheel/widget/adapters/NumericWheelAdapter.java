/*
 * Stand-in for the kankan wheel widget, which no registry serves: only the members the other
 * version calls. WheelView is a plain View that holds its adapter and current item and draws it.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}
