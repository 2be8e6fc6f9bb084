/*
 * Shows one climbing spot as an activity whose tabs each host a fragment that a TabListener adds,
 * attaches or detaches under a fixed tag. onCreate takes the spot id from the saved bundle or the
 * launching intent, puts the action bar in tab mode, starts the details loader and builds the
 * tabs. The loader result sets the title, coordinates and favorite flag and invalidates the menu,
 * whose favorite icon follows the flag. The favorite item flips the flag and writes it through the
 * content resolver; other items open settings, about, navigation and rating. Spot id, tab index
 * and flag survive recreation through the saved bundle.
 */
package ch.lanneto.android.ui.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.ui.fragments.SingleSpotDetailsFragment;
import ch.lanneto.android.ui.fragments.SingleSpotMapFragment;
import ch.lanneto.android.ui.fragments.SingleSpotRoutesFragment;
import ch.lanneto.android.ui.fragments.SingleSpotSourcesFragment;
import ch.lanneto.android.ui.fragments.SingleSpotWeatherFragment;
import ch.lanneto.android.util.ConversionUtil;
import ch.lanneto.android.util.DialogUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * One spot shown in five action-bar tabs. The SpotDetailsQuery loader fills the title, coordinates
 * and favorite flag from the spot details row.
 */
public class SingleSpot extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Serves both as the intent extra key that launchers must set and as the saved-state key for
     * the spot id.
     */
    public static final String KEY_SPOT_ID = "spotId";

    private final static String TAG = SingleSpot.class.getSimpleName();

    /**
     * Saved-state key for the selected tab index.
     */
    private final static String KEY_SINGLE_SPOT_STATE = "singleSpotState";
    private final static String KEY_IS_FAVORITE = "isFavorite";

    /**
     * Fragment manager tags; TabListener finds fragments restored after recreation by these, so
     * each must be distinct.
     */
    private static final String SPOT_DETAILS_TAG = "spot_details";
    private static final String SPOT_WEATHER_TAG = "spot_weather";
    private static final String SPOT_ROUTES_TAG = "spot_routes";
    private static final String SPOT_MAP_TAG = "spot_map";
    private static final String SPOT_SOURCES_TAG = "spot_sources";

    /**
     * Index into the tabs in the order setupTabs adds them; stays 0 unless restored, and is only
     * read when the tabs are built.
     */
    private int currentTabPosition = 0;
    private long spotId;
    /**
     * Both stay 0 until the details loader delivers, so the navigation link is built from 0.0,0.0
     * until then.
     */
    private float latitude;
    private float longitude;
    /**
     * Restored from the saved bundle or false, then overwritten by every load of the details
     * cursor.
     */
    private boolean isFavorite;

    private ActionBar actionBar;
    /**
     * Set in onCreateOptionsMenu; setFavoriteImageForCurrentFavoriteState dereferences it, so it
     * relies on the menu having been created first.
     */
    private MenuItem favoriteMenuItem;


    /*
     * Lifecycle methods
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reports the start to analytics after super.onStart; paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }


    @Override
    public void onStop() {
        // Reports the stop before super.onStop, mirroring the order in onStart.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check savedInstanceState, to verify that this activity isn't
        // re-creating itself from a previous state, in which case
        // it needs to reload the saved state
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SPOT_ID) && savedInstanceState.containsKey(KEY_SINGLE_SPOT_STATE)
                && savedInstanceState.containsKey(KEY_IS_FAVORITE)) {
            // All three keys are written together by onSaveInstanceState; if any is missing, the
            // intent extra is used and the tab index and favorite flag keep their defaults.
            spotId = savedInstanceState.getLong(KEY_SPOT_ID);
            currentTabPosition = savedInstanceState.getInt(KEY_SINGLE_SPOT_STATE);
            isFavorite = savedInstanceState.getBoolean(KEY_IS_FAVORITE);
        } else {
            // The launching intent must carry extras, since getExtras() returns null otherwise and
            // this call throws; extras without the key give a spot id of 0.
            spotId = getIntent().getExtras().getLong(KEY_SPOT_ID);
        }

        // Configuring the action bar
        actionBar = getSupportActionBar();
        // Tab navigation mode is set before setupTabs adds tabs to the bar.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Launch loader for getting the spot details
        getSupportLoaderManager().initLoader(SpotDetailsQuery.QUERY_ID, null, this);

        // Runs after spotId is known and the bar is in tab mode; the details loader started above
        // fills the title separately.
        setupTabs();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current spot and the selected tab position, to reinitialize previous state when activity is reloaded on device rotate for example.
        outState.putLong(KEY_SPOT_ID, spotId);
        // Saves the bar's current selection rather than currentTabPosition, since the user may
        // have switched tabs after onCreate.
        outState.putInt(KEY_SINGLE_SPOT_STATE, actionBar.getSelectedNavigationIndex());
        outState.putBoolean(KEY_IS_FAVORITE, isFavorite);
    }


    public long getSpotId() {
        return spotId;
    }


    /**
     * A null cursor leaves every field unchanged.
     */
    private void setSpotDetails(Cursor spotDetails) {
        if (spotDetails != null) {
            // Only the first row is read; column indexes come from SpotDetailsQuery and match its
            // projection used in onCreateLoader.
            spotDetails.moveToFirst();
            getSupportActionBar().setTitle(spotDetails.getString(SpotDetailsQuery.NAME));
            latitude = spotDetails.getFloat(SpotDetailsQuery.LATITUDE);
            longitude = spotDetails.getFloat(SpotDetailsQuery.LONGITUDE);
            int favoriteValue = spotDetails.getInt(SpotDetailsQuery.FAVORITE);
            // The stored column is an int, converted here to the boolean flag.
            isFavorite = ConversionUtil.getBooleanValueFromInt(favoriteValue);
            // The menu may already show the restored or default flag
            supportInvalidateOptionsMenu();
        }
    }

    /*
     * Tabs methods
     */
    private void setupTabs() {
        // Creating and adding the different fragments to the action bar
        actionBar.addTab(SingleSpot.this.setupSpotDetailTab());
        // The add order fixes the indexes saved in onSaveInstanceState: details 0, weather 1,
        // routes 2, map 3, sources 4.
        actionBar.addTab(SingleSpot.this.setupSpotWeatherTab());
        actionBar.addTab(SingleSpot.this.setupSpotRoutesTab());
        actionBar.addTab(SingleSpot.this.setupSpotMapTab());
        actionBar.addTab(SingleSpot.this.setupSpotSourcesTab());

        // Setup to the previous tab position if any
        actionBar.setSelectedNavigationItem(currentTabPosition);
    }


    /**
     * Each tab setup builds a labelled tab whose listener owns one fragment class under one tag;
     * creating the listener also detaches any fragment with that tag left by a previous instance.
     */
    private Tab setupSpotDetailTab() {
        Tab tab = actionBar.newTab();
        tab.setText(getResources().getString(R.string.single_spot_details));
        tab.setTabListener(new TabListener<SingleSpotDetailsFragment>(SingleSpot.this, SPOT_DETAILS_TAG, SingleSpotDetailsFragment.class));

        return tab;
    }


    /**
     * Same pattern as the details tab, with the weather tag and fragment class.
     */
    private Tab setupSpotWeatherTab() {
        Tab tab = actionBar.newTab();
        tab.setText(getResources().getString(R.string.single_spot_weather));
        tab.setTabListener(new TabListener<SingleSpotWeatherFragment>(SingleSpot.this, SPOT_WEATHER_TAG, SingleSpotWeatherFragment.class));

        return tab;
    }


    /**
     * Same pattern, with the routes tag and fragment class.
     */
    private Tab setupSpotRoutesTab() {
        Tab tab = actionBar.newTab();
        tab.setText(getResources().getString(R.string.single_spot_routes));
        tab.setTabListener(new TabListener<SingleSpotRoutesFragment>(SingleSpot.this, SPOT_ROUTES_TAG, SingleSpotRoutesFragment.class));

        return tab;
    }


    /**
     * Same pattern, with the map tag and fragment class.
     */
    private Tab setupSpotMapTab() {
        Tab tab = actionBar.newTab();
        tab.setText(getResources().getString(R.string.single_spot_map));
        tab.setTabListener(new TabListener<SingleSpotMapFragment>(SingleSpot.this, SPOT_MAP_TAG, SingleSpotMapFragment.class));

        return tab;
    }


    /**
     * Same pattern, with the sources tag and fragment class.
     */
    private Tab setupSpotSourcesTab() {
        Tab tab = actionBar.newTab();
        tab.setText(getResources().getString(R.string.single_spot_sources));
        tab.setTabListener(new TabListener<SingleSpotSourcesFragment>(SingleSpot.this, SPOT_SOURCES_TAG, SingleSpotSourcesFragment.class));

        return tab;
    }

    /*
     * Menu methods
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.single_spot_menu, menu);
        // Keeps the favorite item so its icon can be swapped without looking it up again.
        favoriteMenuItem = menu.findItem(R.id.single_spot_menu_favorite);

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every menu invalidation, so the supportInvalidateOptionsMenu call in
        // setSpotDetails refreshes the icon here once the loaded flag arrives.
        setFavoriteImageForCurrentFavoriteState();

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch below counts as handled except the final one, which defers to the
        // superclass.
        boolean handled = true;

        if (item.getItemId() == android.R.id.home) {
            // NavUtils needs a parent activity declared for this activity to know where up leads.
            NavUtils.navigateUpFromSameTask(this);
        } else if (item.getItemId() == R.id.single_spot_menu_favorite) {
            // Change favorite state and store it
            this.isFavorite = !this.isFavorite;
            this.setFavoriteImageForCurrentFavoriteState();
            // The icon changes first so the tap shows at once; the write then stores 1 or 0 and
            // notifies the spot URI, which can make the details loader reload and read the flag
            // back.
            this.storeCurrentFavoriteState();
        } else if (item.getItemId() == R.id.single_spot_menu_settings) {
            startActivity(new Intent(SingleSpot.this, Preferences.class));
        } else if (item.getItemId() == R.id.single_spot_menu_about) {
            Dialog dialog = DialogUtil.createAboutDialog(SingleSpot.this);
            dialog.show();
        } else if (item.getItemId() == R.id.single_spot_menu_navigation) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + String.valueOf(latitude) + "," + String.valueOf(longitude)));
            startActivity(intent);
        } else if (item.getItemId() == R.id.single_spot_menu_rating) {
            // The target URI comes from a string resource.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_current_app)));
            startActivity(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    private void setFavoriteImageForCurrentFavoriteState() {
        // Chooses the icon from the flag alone; it does not read the stored row.
        if (isFavorite) {
            favoriteMenuItem.setIcon(R.drawable.ic_bookmark_selected);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_bookmark_deselected);
        }
    }


    private void storeCurrentFavoriteState() {
        // Holds only the favorite column, so the update touches nothing else in the row.
        ContentValues contentValues = new ContentValues();

        if (isFavorite) {
            contentValues.put("favorite", 1);
        } else {
            contentValues.put("favorite", 0);
        }

        // Same URI as the loader's: CONTENT_URI with the spot id appended as a last path segment,
        // so spot 42 gives CONTENT_URI followed by "/42".
        Uri spotUri = Uri.withAppendedPath(SpotDetailsQuery.CONTENT_URI, String.valueOf(spotId));
        // No selection is passed, so the row is picked by the id in the URI.
        getContentResolver().update(spotUri, contentValues, null, null);
        // Tells observers of this URI that the row changed.
        getContentResolver().notifyChange(spotUri, null);

    }

    /*
     * CursorLoader handling methods
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only SpotDetailsQuery.QUERY_ID is known. Any other id logs and returns null.
        CursorLoader cursorLoader = null;
        // The details URI is built from spotId, which onCreate sets before initLoader.
        if (id == SpotDetailsQuery.QUERY_ID) {
            // Getting all the details about that particular spot
            Uri spotUri = Uri.withAppendedPath(SpotDetailsQuery.CONTENT_URI, String.valueOf(spotId));
            // The projection fixes the column order that the SpotDetailsQuery indexes in
            // setSpotDetails rely on.
            cursorLoader = new CursorLoader(this, spotUri, SpotDetailsQuery.PROJECTION, null, null, null);
        } else {
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        }
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Ignores results of any other loader id.
        if (cursorLoader.getId() == SpotDetailsQuery.QUERY_ID) {
            setSpotDetails(cursor);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == SpotDetailsQuery.QUERY_ID) {
            // Nothing to release here: the loader owns the cursor, and setSpotDetails keeps no
            // reference to it.
            setSpotDetails(null);
        }
    }

    /*
     * TabListener implementation
     */
    public static class TabListener<T extends Fragment> implements com.actionbarsherlock.app.ActionBar.TabListener {

        /**
         * The host activity, whose fragment manager is used to find any restored fragment.
         */
        private final SherlockFragmentActivity activity;
        private final String tag;
        private final Class<T> clazz;
        /**
         * Passed to Fragment.instantiate; null for every tab this activity builds, since they use
         * the three-argument constructor.
         */
        private final Bundle arguments;
        /**
         * Null until the first selection, unless a fragment with this tag already existed in the
         * fragment manager.
         */
        private Fragment fragment;


        /**
         * Constructor used each time a new tab is created.
         * 
         * @param activity
         *            The host Activity, used to instantiate the fragment.
         * @param tag
         *            The identifier tag for the fragment.
         * @param clazz
         *            The fragment's Class, used to instantiate the fragment.
         */
        public TabListener(SherlockFragmentActivity activity, String tag, Class<T> clazz) {
            this(activity, tag, clazz, null);
        }


        /**
         * Runs when each tab is created, so on recreation it runs once per tab during onCreate.
         */
        public TabListener(SherlockFragmentActivity activity, String tag, Class<T> clazz, Bundle arguments) {
            this.activity = activity;
            this.tag = tag;
            this.clazz = clazz;
            this.arguments = arguments;

            // find fragments initialized from rotation or pause/resume (if any exist)
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Fragments restored after rotation or resume come back attached; detaching them here
            // keeps them hidden until their tab is selected, when onTabSelected attaches the one
            // that belongs.
            if (fragment != null && !fragment.isDetached()) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.detach(fragment);
                // Commits a separate transaction, apart from the one the action bar hands to the
                // tab callbacks.
                ft.commit();
            }

        }


        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            // Check if the fragment is already initialized
            if (fragment == null) {
                // First selection: creates the fragment by class name and adds it to the
                // activity's root content view under the tag, so a later recreation can find it
                // again.
                fragment = Fragment.instantiate(activity, clazz.getName(), arguments);
                ft.add(android.R.id.content, fragment, tag);
            } else {
                // Later selections reattach the same instance, reusing it instead of creating a
                // new one.
                ft.attach(fragment);
            }
        }


        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            if (fragment != null) {
                // Detaching keeps the fragment in the manager for a later attach.
                ft.detach(fragment);
            }
        }


        /**
         * Reselecting the shown tab does nothing.
         */
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
        }
    }

}
