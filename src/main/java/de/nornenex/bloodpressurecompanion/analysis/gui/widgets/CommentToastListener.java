package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import a2.d_2;

import android.content.Context;
import android.widget.Toast;

import de.nornenex.bloodpressurecompanion.R;

/**
 * Shows the comment stored with a tapped chart value as a long toast.
 */
final class CommentToastListener implements c2.a_2 {
    private final Context context;

    public CommentToastListener(Context context) {
        this.context = context;
    }

    @Override
    public void a(d_2[] valArray, e2.b_2[] dataObjects) {
        // A toast appears only when exactly one value is selected. A null comment shows nothing,
        // and an empty one shows the no_comment text.
        if (valArray.length == 1) {
            String comment = valArray[0].a();

            if (comment != null) {
                if (comment.isEmpty())
                    comment = context.getString(R.string.no_comment);

                Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void b() {}
}
