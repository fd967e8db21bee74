/*
 * Chart listener that shows a reading's comment as a long toast when one point is tapped.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.data.Entry;

import android.content.Context;
import android.widget.Toast;

import de.nornenex.bloodpressurecompanion.R;

final class CommentToastListener implements OnChartValueSelectedListener {
    private final Context context;

    public CommentToastListener(Context context) {
        this.context = context;
    }

    @Override
    public void onValuesSelected(Entry[] valArray, Highlight[] dataObjects) {
        // Only a single selected entry shows a toast. The entry data must be a String, because
        // PulseReadingsAdapter stores the comment there. Entries without data, such as limit
        // lines, show nothing, and an empty comment shows the no_comment text instead.
        if (valArray.length == 1) {
            String comment = (String) valArray[0].getData();

            if (comment != null) {
                if (comment.isEmpty())
                    comment = context.getString(R.string.no_comment);

                Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNothingSelected() {}
}
