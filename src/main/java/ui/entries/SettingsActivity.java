/*
 * Hosts one fragment, supplied by a subclass, inside the shared fragment layout with its toolbar.
 * Before the fragment is added, onCreate reads the default shared preferences, initialises them
 * and applies them to this activity, and looks up the backup directory from them.
 */
package ui.entries;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.backup.BackupPreferences;
import base.BaseActivity;
import res.AppIds;
import res.AppLayouts;

public abstract class SettingsActivity extends BaseActivity
{
	protected abstract Fragment createFragment();


	@Override
	protected int getToolbarId()
	{
		return AppIds.TOOLBAR;
	} //getToolbarId()


	@Override
	protected int getContentLayout()
	{
		return AppLayouts.FRAGMENT_ACTIVITY;
	} //getContentLayout()


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The preferences are set up before the fragment is placed, so the fragment starts with
		// them already applied.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		BaseActivity.initPreferences(this, prefs);
		BaseActivity.applyPreferences(this, prefs);

		BackupPreferences.getBackupDirectory(this, prefs);

		//set content view
		getFragmentManager().beginTransaction().replace(AppIds.FRAGMENT_CONTAINER, createFragment()).commit();
	} //onCreate(Bundle)
} //class SettingsActivity
