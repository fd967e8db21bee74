package de.nornenex.companion.commons.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;
import de.nornenex.companion.commons.fragments.ChartFragment;

import java.util.List;

/**
 * Shows the chart fragments as swipeable pages. The statistics of all stored measurements are
 * loaded in the background and handed to every page.
 */
public abstract class AbstractAnalysisActivity extends AbstractFragmentActivity
        implements LoaderManager.LoaderCallbacks<StatisticsManager> {

    /**
     * Loader time range meaning all measurements.
     */
    private static final long ALL = -1;

    private List<ChartFragment> fragments;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        fragments = createFragementsList();
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_analysis);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<StatisticsManager> onCreateLoader(final int id, final Bundle args) {
        return createStatisticsLoader(this, ALL, ALL);
    }

    @Override
    public void onLoadFinished(final Loader<StatisticsManager> loader, final StatisticsManager statisticsManager) {
        for (final ChartFragment fragment : fragments) {
            fragment.setData(statisticsManager);
        }
    }

    @Override
    public void onLoaderReset(final Loader<StatisticsManager> loader) {
        // the pages keep the statistics they have
    }

    /**
     * @return the pages in the order they are shown
     */
    protected abstract List<ChartFragment> createFragementsList();

    /**
     * @param startTimestamp start of the range in epoch milliseconds, -1 for all measurements
     */
    protected abstract StatisticsLoader createStatisticsLoader(Context context, long startTimestamp, long stopTimestamp);

    /**
     * Loads the statistics of the measurements between startTime and endTime in the background.
     */
    public abstract static class StatisticsLoader extends AsyncTaskLoader<StatisticsManager> {

        protected long startTime;
        protected long endTime;

        public StatisticsLoader(final Context context, final long startTime, final long endTime) {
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
