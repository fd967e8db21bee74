/*
 * Base activity that offers the app's shared menu items to ActivityUtils first and leaves any
 * other item to the superclass. It also lets subclasses refresh both home-screen widgets.
 */
package de.nornenex.bloodpressurecompanion.activities;

import android.view.MenuItem;

public class AbstractActivity extends de.nornenex.companion.commons.activities.AbstractActivity {

	private ActivityUtils activityUtils = new ActivityUtils(this);
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = activityUtils.onOptionsItemSelected(item);
		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	protected void updateAppWidgets() {
		activityUtils.updateAppWidgets();
	}
}
