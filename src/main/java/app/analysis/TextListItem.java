/*
 * A list row that shows one fixed string, inflating the row layout once and reusing recycled views
 * through a cached holder.
 */
package app.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import commons.CommonLayoutIds;
import commons.CommonViewIds;

public class TextListItem extends ListItem {

    private String text;

    public TextListItem(final String text) {
        this.text = text;
    }

    @Override
    public View createView(final int position, final View convertView, final Context context) {
        final View resultView;

        final ViewHolder holder;
        // A new view is inflated, and its label is found once and stored as the view's tag for
        // later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(context);
            resultView = inflater.inflate(CommonLayoutIds.listItemLayoutId, null);
            holder.label = (TextView) resultView.findViewById(CommonViewIds.textId);
            holder.label.setText(text);
            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resultView = convertView;
            // A recycled view still shows the text of its previous item
            if (holder != null) {
                holder.label.setText(text);
            }
        }
        return resultView;
    }

    /**
     * Caches the label so recycled views skip findViewById.
     */
    private static class ViewHolder {

        protected TextView label;
    }
}
