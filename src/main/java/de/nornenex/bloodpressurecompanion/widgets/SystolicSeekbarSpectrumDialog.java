/*
 * Seekbar spectrum preference for systolic values. It passes its superclass the preference key,
 * the localized systolic title, and the Constants defaults, with the maximum before the minimum.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.Constants;
import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;

public class SystolicSeekbarSpectrumDialog extends AbstractSeekbarSpectrumDialog {
	public SystolicSeekbarSpectrumDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.preferences_add_sliders_systolic_key), context.getString(R.string.systolic), Constants.DEFAULT_MAX_SYSTOLIC, Constants.DEFAULT_MIN_SYSTOLIC);
	}
}
