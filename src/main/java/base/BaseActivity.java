package base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import app.backup.BackupPreferences;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.settings.ActivityRouter;
import de.nornenex.bloodpressurecompanion.R;

/**
 * Base class for activities with a navigation drawer.
 */

public abstract class BaseActivity extends AppCompatActivity {
    private Toolbar toolbar;
    protected NavigationView navigationView;
    protected DrawerLayout drawerLayout;
    private ActivityRouter activityRouter;

    // subclasses may override ////////////////////////////////////////////////////////////////

    /**
     * Returns the layout resource id to be used as the content layout. The
     * layout must include a toolbar with the id {@link #getToolbarId()}, a navigation view with id
     * {@link ViewIds#navigationView}, and a drawer layout with id
     * {@link ViewIds#drawerLayout}. The default is the drawer with the app's information.
     *
     * @return the layout id to be used as content layout
     */
    protected int getContentLayout() {
        return R.layout.activity_info;
    }

    protected int getToolbarId() {
        return ViewIds.toolbar;
    }

    /**
     * Returns the current menu id, i.e. the id of the drawer item that the router resolves to
     * this activity's class.
     *
     * @return the currently checked menu item
     */
    protected int getCurrentMenuId() {
        Menu menu = navigationView.getMenu();
        ActivityRouter router = createActivityRouter();
        for (int i = 0; i < menu.size(); i++) {
            if (getClass().equals(router.resolveActivity(menu.getItem(i).getItemId()))) {
                return menu.getItem(i).getItemId();
            }
        }
        return ViewIds.homeMenuId;
    }

    // subclasses must implement ////////////////////////////////////////////////////////////////

    /**
     * Creates the {@link ActivityRouter} used to resolve menu ids to activities.
     * <p>The method is guaranteed to be called only after the toolbar and navigation have bee set up.</p>
     * @return a newly created instance of the subclass implementation of {@link ActivityRouter}
     */
    protected abstract ActivityRouter createActivityRouter();

    // public interface ///////////////////////////////////////////////////////////////////////

    /**
     * Writes the default values of the settings that have none yet.
     */
    public static void initPreferences(Context context, SharedPreferences preferences) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences_main, true);
    }

    /**
     * With auto backup on, makes sure that the backup folder exists.
     */
    public static void applyPreferences(Context context, SharedPreferences preferences) {
        if (BackupPreferences.isAutoBackupEnabled(context, preferences)) {
            new File(BackupPreferences.getBackupDirectory(context, preferences)).mkdirs();
        }
    }

    /**
     * Finishes the activity without animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Callback when the back button is pressed. Finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentLayout = getContentLayout();
        setContentView(contentLayout);

        toolbar = (Toolbar) findViewById(getToolbarId());

        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(ViewIds.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectItem(menuItem.getItemId());
                return true;
            }
        });

        this.drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                StringIds.drawerOpenDescription, StringIds.drawerCloseDescription) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                navigationView.getMenu().findItem(getCurrentMenuId()).setChecked(true);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView.getMenu().findItem(getCurrentMenuId()).setChecked(true);

        activityRouter = createActivityRouter();
    }

    protected void selectItem(int itemId) {
        // close drawer when item is tapped
        drawerLayout.closeDrawers();

        navigateTo(itemId);
    }

    /**
     * Starts the activity for the given menu item unless it is the current one.
     */
    protected void navigateTo(final int menuItemId) {
        if (menuItemId != getCurrentMenuId()) {
            startActivity(new Intent(this, activityRouter.resolveActivity(menuItemId)));

            // finish only when "sub navigation" from other main menu activites -
            // but omit finish() if home is selected
            if (menuItemId != ViewIds.homeMenuId) {
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

}
