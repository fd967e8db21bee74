/*
 * Shows one min, max or means weekday chart full screen. It reads the extras written by
 * MinMaxMeansAdapter.createView, redraws the chart and title through the adapter's static methods,
 * and finishes when the exit icon is tapped.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import de.nornenex.bloodpressurecompanion.R;

import app.stats.PeriodStats;

public class MinMaxMeansFullScreenActivity extends Activity {
    private void onExitClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_min_max_means);
        final PeriodStats stats = (PeriodStats)getIntent().getSerializableExtra("stats");
        // The default 15 applies only when the timeOfDay extra is absent.
        final int timeOfDay = getIntent().getIntExtra("timeOfDay", 15);
        // Must hold a ChartType name: valueOf throws IllegalArgumentException for an unknown name
        // and NullPointerException when the extra is missing.
        final String chartTypeName = getIntent().getStringExtra("chartType");

        final LineChart chart = (LineChart) findViewById(R.id.chart);
        MinMaxMeansAdapter.setupMinMaxChart(this, chart, stats, timeOfDay, MinMaxMeansAdapter.ChartType.valueOf(chartTypeName));

        final TextView chartTitle = (TextView) findViewById(R.id.textview_charttitle);
        MinMaxMeansAdapter.setChartTitle(chartTitle, MinMaxMeansAdapter.ChartType.valueOf(chartTypeName));

        final ImageView frameExitimageview =
                (ImageView) findViewById(R.id.imageview_fullscreen_exit);
        frameExitimageview.setOnClickListener(view -> onExitClicked(view));
    }
}
