/*
 * Base view for one measurement row. The constructor inflates the given layout into this
 * RelativeLayout and loads the default shared preferences. The measurement constructor then stores
 * the measurement and calls initView before updateView, both supplied by subclasses.
 * setMeasurement swaps the measurement and calls only updateView, so a row can be reused without
 * running initView again. getContextMenuInfo gives the context menu a holder that pairs the
 * measurement with this row.
 */
package de.nornenex.companion.commons.widgets.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.RelativeLayout;

import de.nornenex.companion.commons.data.model.Measurement;

public abstract class AbstractMeasurementListChildItem extends RelativeLayout {
	protected Measurement measurement;
	protected SharedPreferences prefs;

	public AbstractMeasurementListChildItem(Context c, AttributeSet attrs,
			int defStyle, int resLayout) {
		super(c, attrs, defStyle);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(c);
		inflate(c, resLayout, this);
	}

	public AbstractMeasurementListChildItem(Context c,
			Measurement measurement, int resLayout) {
		// Delegates with null attributes and default style 0, so the layout and prefs exist before
		// initView and updateView run.
		this(c, null, 0, resLayout);

		this.measurement = measurement;
		this.initView();
		this.updateView();
	}

	

	public Measurement getMeasurement() {
		return this.measurement;
	}

	public void setMeasurement(Measurement measurement) {
		this.measurement = measurement;
		this.updateView();
	}

	
	
	protected abstract void initView();

	protected abstract void updateView();
	
	
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new MeasurementListItemViewMenuInfo(this.measurement, this);
	}

	public class MeasurementListItemViewMenuInfo implements ContextMenu.ContextMenuInfo {

		public MeasurementListItemViewMenuInfo(
				Measurement measurement,
				AbstractMeasurementListChildItem view) {
			this.measurement = measurement;
			this.view = view;
		}

		public Measurement getMeasurement() {
			return measurement;
		}

		private Measurement measurement;

		public View getView() {
			return view;
		}

		private AbstractMeasurementListChildItem view;
	}

}
