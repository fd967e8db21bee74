package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Base class for activities with a navigation drawer.
 */

public abstract class DrawerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    protected NavigationView navigationView;
    protected DrawerLayout drawerLayout;
    private ActivityRouter activityRouter;

    // subclasses must implement ////////////////////////////////////////////////////////////////

    /**
     * Returns the layout resource id to be used as the content layout. The
     * layout must include a toolbar with the same id as
     * {@link ViewIds#toolbar}, a navigation view with id
     * {@link ViewIds#navigationView}, and a drawer layout with id
     * {@link ViewIds#drawerLayout}.
     *
     * @return the layout id to be used as content layout
     */
    protected abstract int getContentLayout();

    /**
     * Returns the current menu id, i.e. the id of the menu item to be checked.
     *
     * @return the currently checked menu item
     */
    protected abstract int getCurrentMenuId();

    /**
     * Creates the {@link ActivityRouter} used to resolve menu ids to activities.
     * <p>The method is guaranteed to be called only after the toolbar and navigation have bee set up.</p>
     * @return a newly created instance of the subclass implementation of {@link ActivityRouter}
     */
    protected abstract ActivityRouter createActivityRouter();

    // public interface ///////////////////////////////////////////////////////////////////////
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

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);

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
            public void d(View drawerView) {
                super.d(drawerView);
                navigationView.getMenu().findItem(getCurrentMenuId()).setChecked(true);
            }
        };
        drawerToggle.h(true);
        C().w(true);

        drawerLayout.a(drawerToggle);
        drawerToggle.j();

        navigationView.getMenu().findItem(getCurrentMenuId()).setChecked(true);

        activityRouter = createActivityRouter();
    }

    protected void selectItem(int itemId) {
        // close drawer when item is tapped
        drawerLayout.h();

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
