/*
 * Shows the pulse readings chart full screen. It reads the stats and interval that
 * PulseReadingsAdapter puts into the intent, redraws the same chart with drawPulseChart, and shows
 * a comment toast when a point is tapped.
 */
package de.nornenex.bloodpressurecompanion.analysis.gui.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;

import de.nornenex.bloodpressurecompanion.R;

import app.stats.PeriodStats;

public class BloodPressurePulseReadingsFullScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why the title bar is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_weight_readings);

        final PeriodStats stats = (PeriodStats)getIntent().getSerializableExtra("stats");
        // Falls back to 15, the same default interval as in AnalysisActivity, when the extra is
        // missing.
        final int timeOfDay = getIntent().getIntExtra("timeOfDay", 15);

        final LineChart chart = (LineChart) findViewById(R.id.chart);
        chart.setOnChartValueSelectedListener(new CommentToastListener(this));

        PulseReadingsAdapter.drawPulseChart(this, chart, stats, timeOfDay);

        // Tapping the exit icon only finishes this activity, as on the other full-screen charts.
        findViewById(R.id.imageview_fullscreen_exit).setOnClickListener(view -> finish());
    }
}
