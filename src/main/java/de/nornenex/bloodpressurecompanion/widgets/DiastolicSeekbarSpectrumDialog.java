/*
 * Seekbar spectrum preference for diastolic values. It passes its superclass the preference key,
 * the localized diastolic title, and the Constants defaults, with the maximum before the minimum.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.Constants;
import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;

public class DiastolicSeekbarSpectrumDialog extends AbstractSeekbarSpectrumDialog {
	public DiastolicSeekbarSpectrumDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.preferences_add_sliders_diastolic_key), context.getString(R.string.diastolic), Constants.DEFAULT_MAX_DIASTOLIC, Constants.DEFAULT_MIN_DIASTOLIC);
	}
}
