/*
 * An ArrayAdapter that gives each row's view-building to its ListItem and passes the recycled view
 * along for reuse.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<ListItem> {

    public ListItemAdapter(final Context context, final List<ListItem> items) {
        // Resource id 0 because the items inflate their own layouts and ArrayAdapter's default
        // view is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ListItem item = getItem(position);
        final View result = item.createView(position, convertView, getContext());
        return result;
    }
}
