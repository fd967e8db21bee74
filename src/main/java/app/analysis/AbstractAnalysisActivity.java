/*
 * Loads statistics for eight timeframes at once and shows the one picked in the timeframe spinner
 * on every page of a tabbed pager. Each timeframe uses the same number as its loader id, its
 * spinner position and its case in every switch. onCreate builds the pages, wires the spinner and
 * starts loaders 0 to 7. onCreateLoader turns each id into a date range for the subclass's loader,
 * and onLoadFinished caches each result and pushes the selected one to the attached fragments.
 * onPause and onResume save and restore the spinner and page positions and pair the refresh
 * receiver's registration.
 */
package app.analysis;

import androidx.legacy.app.FragmentPagerAdapter;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import res.AppStrings;
import commons.CommonLayoutIds;
import commons.CommonMenuIds;
import commons.CommonViewIds;
import data.DataSource;
import date.DateRange;
import date.DateRanges;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAnalysisActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<DataSource> {

    private ViewPager viewPager;

    /**
     * Page fragments from createFragments, indexed by pager position; getCount and getItem read
     * it, so it must be set before the adapter is attached.
     */
    private List<AnalysisFragment> pageFragments;

    private Spinner timeframeSpinner;

    /**
     * The set now shown, matching the spinner position; it stays null until that timeframe's
     * loader has delivered.
     */
    protected DataSource currentStats;

    /**
     * One cached result per timeframe, filled by onLoadFinished and cleared by onLoaderReset; the
     * spinner listener reads these without reloading.
     */
    private DataSource statsLast7Days;

    private DataSource statsLast14Days;
    private DataSource statsLast28Days;
    private DataSource statsLast91Days;
    private DataSource statsLast182Days;
    private DataSource statsLast52Weeks;
    private DataSource statsYearToDate;
    private DataSource statsAll;

    /**
     * Counts deliveries from onLoadFinished; the spinner is enabled when it reaches 8, one for
     * each timeframe.
     */
    private int loadedCount = 0;

    /**
     * Only fragments handed out by the adapter's getItem are listed here, so only they receive
     * dispatchStats.
     */
    protected List<AnalysisFragment> attachedFragments = new ArrayList<>();

    @Override
    protected int getContentLayout() {
        return CommonLayoutIds.analysisLayoutId;
    }

    @Override
    protected int getToolbarId() {
        return CommonViewIds.toolbarId;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(CommonMenuIds.analysisMenuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // The subclass handles this item, and returning false lets normal menu processing go on.
        if (item.getItemId() == CommonViewIds.menuActionId) {
            result = false;
            onMenuActionSelected();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Loader<DataSource> onCreateLoader(final int timeframeCode, final Bundle args) {
        final DateRange range;
        switch (timeframeCode) {
        case 1:
            range = DateRanges.last14(this);
            break;
        case 2:
            range = DateRanges.last28(this);
            break;
        case 3:
            range = DateRanges.last91(this);
            break;
        case 4:
            range = DateRanges.last182(this);
            break;
        case 5:
            range = DateRanges.last52(this);
            break;
        case 6:
            range = DateRanges.yearToDate(this);
            break;
        case 7:
            // The last timeframe has no date range
            range = null;
            break;
        case 0:
        default:
            range = DateRanges.last7(this);
        }
        final long startTime;
        final long endTime;
        if(range == null) {
            // With no range, createLoader gets -1 as both start and end.
            startTime = -1;
            endTime = -1;
        } else {
            startTime = range.getStart();
            endTime = range.getEnd();
        }
        return createLoader(this, startTime, endTime);
    }

    @Override
    public void onLoadFinished(final Loader<DataSource> loader, final DataSource stats) {
        switch (loader.getId()) {
        case 1:
            statsLast14Days = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 1) {
                currentStats = statsLast14Days;
            }
            ++loadedCount;
            break;
        case 2:
            statsLast28Days = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 2) {
                currentStats = statsLast28Days;
            }
            ++loadedCount;
            break;
        case 3:
            statsLast91Days = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 3) {
                currentStats = statsLast91Days;
            }
            ++loadedCount;
            break;
        case 4:
            statsLast182Days = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 4) {
                currentStats = statsLast182Days;
            }
            ++loadedCount;
            break;
        case 5:
            statsLast52Weeks = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 5) {
                currentStats = statsLast52Weeks;
            }
            ++loadedCount;
            break;
        case 6:
            statsYearToDate = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 6) {
                currentStats = statsYearToDate;
            }
            ++loadedCount;
            break;
        case 7:
            statsAll = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 7) {
                currentStats = statsAll;
            }
            ++loadedCount;
            break;
        case 0:
            statsLast7Days = stats;
            if (timeframeSpinner.getSelectedItemPosition() == 0) {
                currentStats = statsLast7Days;
            }
            ++loadedCount;
            break;
        default:
            break;
        }
        // Sent after every delivery, so pages are refreshed even when another timeframe's loader
        // finished.
        if (currentStats != null) {
            dispatchStats(currentStats);
        }
        if (loadedCount == 8) {
            timeframeSpinner.setEnabled(true);
        }
    }

    /**
     * Passes the same object to each attached fragment in the order they were added; the refresh
     * receiver calls this without checking currentStats for null.
     */
    protected void dispatchStats(final DataSource stats) {
        for (final AnalysisFragment fragment : attachedFragments) {
            fragment.updateStats(stats);
        }
    }

    @Override
    public void onLoaderReset(final Loader<DataSource> loader) {
        switch (loader.getId()) {
        case 1:
            statsLast14Days = null;
            break;
        case 2:
            statsLast28Days = null;
            break;
        case 3:
            statsLast91Days = null;
            break;
        case 4:
            statsLast182Days = null;
            break;
        case 5:
            statsLast52Weeks = null;
            break;
        case 6:
            statsYearToDate = null;
            break;
        case 7:
            statsAll = null;
            break;
        case 0:
            statsLast7Days = null;
            break;
        default:
            break;
        }
        timeframeSpinner.setEnabled(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTitle(getString(AppStrings.analysisTitleId));
        super.onCreate(savedInstanceState);

        // Built before the adapter, whose methods index into this list.
        pageFragments = createFragments();

        final TabLayout tabLayout = (TabLayout) findViewById(CommonViewIds.tabLayoutId);
        viewPager = (ViewPager) findViewById(CommonViewIds.viewPagerId);

        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
            // Indexed by the same positions as pageFragments, so it needs at least as many
            // entries.
            private List<String> titles = createTabTitles();

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(final int position) {
                // Records the page as a receiver of stats and at once sends the current set, so a
                // page created after loading still shows data.
                attachedFragments.add(pageFragments.get(position));
                if (currentStats != null) {
                    dispatchStats(currentStats);
                }
                return pageFragments.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        final int baseSpacing = 4;
        // Converts 4 dp to pixels for the current screen, for example 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseSpacing,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        timeframeSpinner = (Spinner) findViewById(CommonViewIds.timeframeSpinnerId);
        timeframeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final DataSource st;
                switch (position) {
                case 1:
                    if (statsLast14Days != null) {
                        st = statsLast14Days;
                        currentStats = statsLast14Days;
                    } else {
                        st = null;
                    }
                    break;
                case 2:
                    if (statsLast28Days != null) {
                        st = statsLast28Days;
                        currentStats = statsLast28Days;
                    } else {
                        st = null;
                    }
                    break;
                case 3:
                    if (statsLast91Days != null) {
                        st = statsLast91Days;
                        currentStats = statsLast91Days;
                    } else {
                        st = null;
                    }
                    break;
                case 4:
                    if (statsLast182Days != null) {
                        st = statsLast182Days;
                        currentStats = statsLast182Days;
                    } else {
                        st = null;
                    }
                    break;
                case 5:
                    if (statsLast52Weeks != null) {
                        st = statsLast52Weeks;
                        currentStats = statsLast52Weeks;
                    } else {
                        st = null;
                    }
                    break;
                case 6:
                    if (statsYearToDate != null) {
                        st = statsYearToDate;
                        currentStats = statsYearToDate;
                    } else {
                        st = null;
                    }
                    break;
                case 7:
                    if (statsAll != null) {
                        st = statsAll;
                        currentStats = statsAll;
                    } else {
                        st = null;
                    }
                    break;
                case 0:
                    if (statsLast7Days != null) {
                        st = statsLast7Days;
                        currentStats = statsLast7Days;
                    } else {
                        st = null;
                    }
                    break;
                default:
                    st = null;
                }
                if (st != null) {
                    dispatchStats(st);
                }
            }
        });
        // The timeframes can be chosen once all eight are loaded.
        timeframeSpinner.setEnabled(loadedCount == 8);

        // One loader per timeframe, ids 0 to 7; all eight must finish before loadedCount enables
        // the spinner.
        final LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(0, null, this);
        loaderManager.initLoader(1, null, this);
        loaderManager.initLoader(2, null, this);
        loaderManager.initLoader(3, null, this);
        loaderManager.initLoader(4, null, this);
        loaderManager.initLoader(5, null, this);
        loaderManager.initLoader(6, null, this);
        loaderManager.initLoader(7, null, this);
    }

    @Override
    public void onPause() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Saves the spinner position and pager page under fixed keys, read back in onResume;
        // commit writes synchronously.
        editor.putInt("de.nornenex.bloodpressurecompanion.preferences.analyze.active_timeframe", timeframeSpinner.getSelectedItemPosition());
        editor.putInt("de.nornenex.bloodpressurecompanion.preferences.analyze.active_fragment", viewPager.getCurrentItem());
        editor.commit();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of 7 selects the timeframe without a date range on first use.
        final int activeTimeframe = prefs.getInt("de.nornenex.bloodpressurecompanion.preferences.analyze.active_timeframe", 7);
        // The spinner listener then picks that timeframe's cached set if it has already loaded.
        timeframeSpinner.setSelection(activeTimeframe);

        final int activeFragment = prefs.getInt("de.nornenex.bloodpressurecompanion.preferences.analyze.active_fragment", 0);
        viewPager.setCurrentItem(activeFragment, true);

        final IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("de.nornenex.companion.commons.activities.AbstractAnalysisActivity.invalidate");
        // Not exported, so broadcasts from other apps do not reach it.
        registerReceiver(refreshReceiver, refreshFilter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * On the invalidate action it re-sends the current set to the attached fragments without
     * reloading anything.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            dispatchStats(currentStats);
        }
    };

    /**
     * The order of this list sets the order of the pager pages.
     */
    protected abstract List<AnalysisFragment> createFragments();

    /**
     * Called from onCreateLoader; start and end are -1 for the timeframe without a range.
     */
    protected abstract AnalysisLoader createLoader(
        final Context context, final long startTime, final long endTime
    );

    /**
     * Must line up position by position with createFragments.
     */
    protected abstract List<String> createTabTitles();

    protected abstract void onMenuActionSelected();

    /**
     * Holds the time bounds for a subclass's background load.
     */
    public static abstract class AnalysisLoader extends AsyncTaskLoader<DataSource> {

        protected long startTime;
        protected long endTime;

        public AnalysisLoader(final Context context, final long startTime, final long endTime) {
            super(context);
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }
    }
}
