/*
 * Turns blood pressure readings into rows for the generic entry list. createEntryHolder caches
 * four text views in holder slots 0 to 3, and bindEntry fills those same slots and sets the row
 * background by category. onEntryClicked opens the detail screen with request code 11, and
 * BloodPressureListFragment's onActivityResult checks for that code.
 */
package bloodpressure.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.list.gui.ShowBloodPressureActivity;

import app.measurement.BloodPressureReading;
import model.Measurement;
import ui.entries.EntryAdapter;

public class BloodPressureListAdapter extends EntryAdapter {

    public BloodPressureListAdapter(Context context) {
        super(context);
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's own
     * padding. The four paddings are read first and put back afterwards so the row spacing does
     * not change with the category drawable.
     */
    private static void setBackgroundPreservingPadding(View view, int backgroundResourceId) {
        int oldPadLeft = view.getPaddingLeft() ;
        int oldPadTop = view.getPaddingTop() ;
        int oldPadRight = view.getPaddingRight() ;
        int oldPadBottom = view.getPaddingBottom() ;

        view.setBackgroundResource(backgroundResourceId);
        view.invalidate();

        view.setPadding(oldPadLeft, oldPadTop, oldPadRight, oldPadBottom);
    }

    @Override
    protected EntryHolder createEntryHolder(LayoutInflater inflater, ViewGroup parent) {
        View mainView =  inflater.inflate(R.layout.listitem_bp_child, parent, false);
        // The last argument sizes holder.views. The indexes set below must stay within 0 to 3 and
        // match the TextView casts in bindEntry.
        EntryHolder holder = new EntryHolder(mainView, mainView.findViewById(R.id.view_foreground), 4);
        holder.views[0] = mainView.findViewById(R.id.dateTextView) ;
        holder.views[1] = mainView.findViewById(R.id.commentTextView) ;
        holder.views[2] = mainView.findViewById(R.id.measurementTextView) ;
        holder.views[3] = mainView.findViewById(R.id.measurementPulseTextView);

        return holder;
    }

    /**
     * Every mainEntry given to this adapter must be a BloodPressureReading, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void bindEntry(EntryHolder holder, Measurement mainEntry, Measurement subEntry) {
        BloodPressureReading bloodPressureReading = (BloodPressureReading) mainEntry;
        ((TextView)holder.views[0]).setText(bloodPressureReading.formatDate(context));
        // An empty comment shows the nocomment string resource. A non-empty comment is shown
        // trimmed.
        if(!bloodPressureReading.getComment().equals("")) {
            ((TextView)holder.views[1]).setText(bloodPressureReading.getComment().trim());
        } else {
            ((TextView) holder.views[1]).setText(R.string.nocomment);
        }

        ((TextView)holder.views[2]).setText(bloodPressureReading.formatWithUnit());
        ((TextView)holder.views[3]).setText(bloodPressureReading.formatPulse(context));

        // Each category picks its own row background; for example, HIGH1 gives
        // listitem_background_bphigh1. Any category not listed uses the generic measurement
        // background.
        switch (bloodPressureReading.getCategory()) {
            case HYPO:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bphypo);
                break;

            case NORMAL:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bpnormal);
                break;

            case PRE_HIGH:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bpprehigh);
                break;

            case HIGH1:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bphigh1);
                break;

            case HIGH2:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bphigh2);
                break;

            case CRITICAL:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_bpcrisis);
                break;

            default:
                setBackgroundPreservingPadding(holder.clickTarget, R.drawable.listitem_background_measurement);
                break;
        }
    }

    /**
     * The reading goes into the measurement extra, along with its list position. The cast needs
     * context to be an Activity.
     */
    @Override
    protected void onEntryClicked(Measurement mainEntry, int position) {
        Intent i = new Intent(context, ShowBloodPressureActivity.class);
        i.putExtra("measurement", mainEntry);
        i.putExtra("position", position);
        ((Activity)context).startActivityForResult(i, 11);
    }
}
