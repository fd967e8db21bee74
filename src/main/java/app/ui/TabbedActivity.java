/*
 * Base activity that shows pages supplied by a subclass in a swipeable pager with tabs under a
 * toolbar, and sends the save, close and up actions to subclass hooks. onCreate loads preferences
 * and the layout, installs the toolbar as the action bar and links the tabs to the pager.
 * Subclasses supply the adapter and the save behavior.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.legacy.app.FragmentPagerAdapter;
import app.settings.LayoutIds;
import app.res.ResourceIds;
import app.resourceids.ViewIds;

public abstract class TabbedActivity extends AppCompatActivity {
    protected SharedPreferences preferences;

    public TabbedActivity() {
    }

    protected void closeActivity() {
        this.finish();
    }

    protected abstract FragmentPagerAdapter createPagerAdapter();

    protected abstract void onSaveSelected();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(LayoutIds.tabbedActivity);

        setSupportActionBar((Toolbar) this.findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TabLayout tabLayout = (TabLayout) this.findViewById(ResourceIds.tabs);
        final ViewPager viewPager = (ViewPager) this.findViewById(ResourceIds.pager);
        viewPager.setAdapter(this.createPagerAdapter());
        // 4 dp converted to pixels for this screen, so a display density of 2.0 gives an 8 px
        // margin.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, this.getResources().getDisplayMetrics()));
        // Because the adapter is already set, setupWithViewPager can create the tabs from its page
        // titles right away.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;

        if (menuItem.getItemId() == ResourceIds.save) {
            this.onSaveSelected();
            handled = true;
        } else if (menuItem.getItemId() == ResourceIds.close || menuItem.getItemId() == android.R.id.home) {
            // The up arrow enabled in onCreate reports android.R.id.home and closes the activity
            // just like the close item.
            this.closeActivity();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }
}
