package de.nornenex.companion.commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of texts, each of which can be checked. Rows are inflated from the given layout;
 * the text goes into the view with the given text id, which shows the checked state if it is
 * {@link Checkable}. An image id of -1 means the rows have no icon.
 */
public class CheckedArrayAdapter extends BaseAdapter {

    protected int textViewResourceId;
    protected List<String> texts;
    /**
     * One flag per text, at the same index.
     */
    protected List<Boolean> checked = new ArrayList<Boolean>();

    private final LayoutInflater inflater;
    private final int resource;
    private final int imageViewResourceId;
    private final List<Integer> iconIds;

    public CheckedArrayAdapter(final Context context, final int resource, final int textViewResourceId,
                               final List<String> texts, final int imageViewResourceId, final List<Integer> iconIds) {
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.texts = texts;
        this.imageViewResourceId = imageViewResourceId;
        this.iconIds = iconIds;
        for (int i = 0; i < texts.size(); i++) {
            checked.add(false);
        }
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(final int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        final TextView textView = (TextView) view.findViewById(textViewResourceId);
        textView.setText(texts.get(position));
        if (textView instanceof Checkable) {
            ((Checkable) textView).setChecked(checked.get(position));
        }
        if (imageViewResourceId != -1 && iconIds != null) {
            ((ImageView) view.findViewById(imageViewResourceId)).setImageResource(iconIds.get(position));
        }
        return view;
    }

    public void toggle(final int position) {
        checked.set(position, !checked.get(position));
        notifyDataSetChanged();
    }

    public boolean isChecked(final int position) {
        return checked.get(position);
    }

    public void setAllChecked(final boolean isChecked) {
        for (int i = 0; i < checked.size(); i++) {
            checked.set(i, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * @return the position of the text, or -1 if it is not in the list
     */
    public int getPosition(final String text) {
        return texts.indexOf(text);
    }

    public List<Integer> getCheckedPositions() {
        final List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * @return the checked texts, in list order
     */
    public String[] getChecked() {
        final List<String> checkedTexts = new ArrayList<String>();
        for (final int position : getCheckedPositions()) {
            checkedTexts.add(texts.get(position));
        }
        return checkedTexts.toArray(new String[checkedTexts.size()]);
    }
}
