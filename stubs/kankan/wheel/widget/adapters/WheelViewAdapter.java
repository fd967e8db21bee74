/*
 * Stand-in for the kankan wheel widget, which no registry serves: only the members the other
 * version calls. WheelView is a plain View that holds its adapter and current item and draws it.
 */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
