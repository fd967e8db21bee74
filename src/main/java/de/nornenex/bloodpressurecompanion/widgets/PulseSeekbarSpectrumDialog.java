/*
 * Seekbar spectrum preference for pulse values. It passes its superclass the preference key, the
 * localized pulse title, and the Constants defaults, with the maximum before the minimum.
 */
package de.nornenex.bloodpressurecompanion.widgets;

import android.content.Context;
import android.util.AttributeSet;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.activities.Constants;
import de.nornenex.companion.commons.widgets.AbstractSeekbarSpectrumDialog;

public class PulseSeekbarSpectrumDialog extends AbstractSeekbarSpectrumDialog {
	public PulseSeekbarSpectrumDialog(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.preferences_add_sliders_pulse_key), context.getString(R.string.pulse), Constants.DEFAULT_MAX_PULSE, Constants.DEFAULT_MIN_PULSE);
	}
}
