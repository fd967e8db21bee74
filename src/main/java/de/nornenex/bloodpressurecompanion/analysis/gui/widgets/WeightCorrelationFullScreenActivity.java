/*
 * Shows the weight correlation scatter chart full screen. It reads the stats and interval extras,
 * draws the chart with WeightCorrelationListItem.buildChart, and finishes when the exit icon is
 * tapped.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.ScatterChart;

import de.nornenex.bloodpressurecompanion.R;

import app.stats.PeriodStats;
import weight.correlation.WeightCorrelationListItem;

public class WeightCorrelationFullScreenActivity extends Activity {
    private void onExitClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is removed before setContentView, which window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_weight_correlation);
        final PeriodStats stats = (PeriodStats)getIntent().getSerializableExtra("stats");
        // Same extra keys and the same default of 15 as the other full-screen charts.
        final int timeOfDay = getIntent().getIntExtra("timeOfDay", 15);

        final ScatterChart chart = (ScatterChart) findViewById(R.id.chart);
        WeightCorrelationListItem.buildChart(this, chart, stats, timeOfDay);

        final ImageView frameExitimageview =
                (ImageView) findViewById(R.id.imageview_fullscreen_exit);
        // The exit icon only ends this activity, which returns to the screen that started it.
        frameExitimageview.setOnClickListener(view -> onExitClicked(view));
    }
}
