/*
 * Shows a list of spots read from a content provider through a cursor loader. The rows are
 * filtered by the saved spot preferences and sorted by the order picked in a spinner. The chosen
 * sort order is the shared state: it is restored in onCreate, changed by the spinner, saved on
 * state loss and read by onCreateLoader. A spinner pick or any preference change restarts the
 * loader. onLoadFinished then swaps the adapter cursor and switches the progress and empty views.
 * Weather icons for the rows come from an ImageLoader whose work is paused while the list flings.
 */
package ch.lanneto.android.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.database.SpotSelectionBuilder;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.SpotSortOrder;
import ch.lanneto.android.ui.activities.Preferences;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SpotFilter;
import ch.lanneto.android.ui.activities.SpotsMap;
import ch.lanneto.android.ui.widgets.SpotCursorAdapter;
import ch.lanneto.android.util.DialogUtil;
import ch.lanneto.android.util.ImageLoader;
import ch.lanneto.android.util.WeatherUtil;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Acts as its own preference listener and loader callbacks, so both registrations pass this.
 */
public class SpotsListFragment extends SherlockListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SpotsListFragment.class.getSimpleName();
    /**
     * Bundle key holding the sort order enum, stored as a Serializable.
     */
    private static final String KEY_SPOTS_LIST_STATE = "spotsListState";

    /* Data related members */
    private SpotCursorAdapter spotCursorAdapter;
    private ImageLoader imageLoader;
    /**
     * Its ordinal doubles as the spinner position, so the SpotSortOrder constants must stay in the
     * same order as the spots_list_sort_keys array.
     */
    private SpotSortOrder currentSpotSortOrder = SpotSortOrder.NAME;

    /* View related members */
    private Spinner sortOrderSelector;
    private TextView emptyView;
    private ProgressBar progressBar;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so preference changes restart the loader
        // for the whole fragment lifetime.
        registerPreferenceChangeListener();

        /* Fade in image loader for weather icons */
        setupImageLoader();

        /* Setup the list cursor adapter */
        setupCursorAdapter();

        /* Load saved sort order (e.g. after orientation change) */
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SPOTS_LIST_STATE)) {
            // Runs before onCreateView, so initSpotOrderSelector already sees the restored order;
            // the cast assumes the value was written by onSaveInstanceState.
            currentSpotSortOrder = (SpotSortOrder) savedInstanceState.getSerializable(KEY_SPOTS_LIST_STATE);
        }
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout */
        View rootView = inflater.inflate(R.layout.spots_list, container, false);

        /* Setup views */
        findViews(rootView);
        // Must follow findViews, because it dereferences sortOrderSelector.
        initSpotOrderSelector();

        return rootView;
    }


    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter was built in onCreate; attaching it before initLoader means onLoadFinished
        // always has a list to feed.
        setListAdapter(spotCursorAdapter);

        /* While the list is flinging, pause image loading */
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a fling pauses image work; idle and touch scrolling both resume it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    /* Set pause workers to true */
                    imageLoader.setPauseWork(true);
                } else {
                    imageLoader.setPauseWork(false);
                }
            }


            // Required by the interface; per-item position changes need no handling.
            @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /* no-op */
            }
        });

        /* Init loader (data set) */
        getLoaderManager().initLoader(SpotsQuery.QUERY_ID, null, this);
    }


    @Override public void onPause() {
        // Clears any pause left by a fling, so image work is not stuck paused when the fragment
        // leaves the foreground.
        super.onPause();

        /* Set pause workers to false */
        imageLoader.setPauseWork(false);
    }


    @Override public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; skipping it would keep this fragment referenced
        // by the preferences after destruction.
        unregisterPreferenceChangeListener();
    }


    @Override public void onSaveInstanceState(Bundle outState) {
        // The sort order is saved so onCreate can restore it after recreation, for example on
        // rotation.
        super.onSaveInstanceState(outState);

        /* Save the actual spot sort order */
        outState.putSerializable(KEY_SPOTS_LIST_STATE, currentSpotSortOrder);
    }


    private void findViews(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.spots_list_empty_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.spots_list_progress_bar);
        sortOrderSelector = (Spinner) rootView.findViewById(R.id.spots_list_sort_selector);
    }


    private void initSpotOrderSelector() {
        /* Init spinner for sort order */
        final ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getActivity(), R.array.spots_list_sort_keys, R.layout.lanneto_ab_spinner_item);
        // The closed spinner uses the custom item layout, while the open list uses the platform
        // dropdown row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set before the selection, so the ordinal passed to setSelection indexes
        // loaded entries.
        sortOrderSelector.setAdapter(adapter);

        /* Set currently applied sort order */
        sortOrderSelector.setSelection(currentSpotSortOrder.ordinal());

        /* Add listener for re-sorting */
        sortOrderSelector.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // The position indexes SpotSortOrder.values(), mirroring the ordinal used when the
            // selection was set.
            @Override public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                /* Set new sort order */
                currentSpotSortOrder = SpotSortOrder.values()[position];
                // Restarting discards the running query so the new sort clause takes effect.
                getLoaderManager().restartLoader(SpotsQuery.QUERY_ID, null, SpotsListFragment.this);
            }


            // Keeping the previous value means the loader continues with the last applied sort
            // clause.
            @Override public void onNothingSelected(AdapterView<?> spinner) {
                /* No op, keep currently selected order */
            }
        });
    }


    /**
     * The image size equals the theme's list item height, so icons fit one row.
     */
    private void setupImageLoader() {
        /* Use the preferred list item height as the image size */
        imageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
            // The loader's data must be an Integer weather code, or the cast throws
            // ClassCastException.
            @Override protected Bitmap processBitmap(Object data) {
                return loadWeatherIcon((Integer) data, getImageSize());
            }
        };

        /* Fade in images */
        imageLoader.setImageFadeIn(true);

        /* Add the image cache with a size fraction of 0.1 */
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
    }


    private void setupCursorAdapter() {
        // Depends on setupImageLoader having run first; in the other order the adapter would
        // receive a null imageLoader.
        spotCursorAdapter = new SpotCursorAdapter(getActivity(), R.layout.spots_list_item, imageLoader);
    }


    /**
     * Converts the theme attribute to pixels using the display metrics. For example, 64dp at
     * density 2.0 gives 128 px; the cast truncates any fraction.
     */
    private int getListPreferredItemHeight() {
        /* Resolve the theme's preferred list item height in pixels */
        TypedValue typedValue = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }


    private Bitmap loadWeatherIcon(int weatherCode, int dimension) {
        // Returns null once the fragment is detached, since getResources on a detached fragment
        // throws; a late decode therefore yields no bitmap instead of a crash.
        return isAdded() && getActivity() != null
                ? BitmapFactory.decodeResource(getResources(), WeatherUtil.getWeatherImageResourceForCode(weatherCode))
                : null;
    }


    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The parent's items are added first, then this fragment's filter, map, settings, about
        // and rating entries.
        inflater.inflate(R.menu.spots_list_menu, menu);
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so only the final branch defers to the superclass result.
        boolean handled = true;

        if (item.getItemId() == R.id.spots_list_menu_filter) {
            Intent spotsFilter = new Intent(getActivity(), SpotFilter.class);
            startActivity(spotsFilter);
        } else if (item.getItemId() == R.id.spots_list_menu_map) {
            Intent spotsMap = new Intent(getActivity(), SpotsMap.class);
            startActivity(spotsMap);
        } else if (item.getItemId() == R.id.spots_list_menu_settings) {
            Intent preferences = new Intent(getActivity(), Preferences.class);
            startActivity(preferences);
        } else if (item.getItemId() == R.id.spots_list_menu_about) {
            Dialog dialog = DialogUtil.createAboutDialog(getActivity());
            dialog.show();
        } else if (item.getItemId() == R.id.spots_list_menu_rating) {
            Intent rating = new Intent(Intent.ACTION_VIEW);
            // The store address comes from a string resource and is opened with a generic view
            // intent.
            rating.setData(Uri.parse(getResources().getString(R.string.google_play_current_app)));
            startActivity(rating);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        /* Open details */
        Intent singleSpotIntent = new Intent(getActivity(), SingleSpot.class);
        // id is the adapter's item id for the clicked row, passed as a long under the "spotId"
        // extra that SingleSpot reads.
        singleSpotIntent.putExtra("spotId", id);
        startActivity(singleSpotIntent);
    }


    private void registerPreferenceChangeListener() {
        SpotPreferences.getInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }


    private void unregisterPreferenceChangeListener() {
        SpotPreferences.getInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * The key is ignored, so every preference change triggers a full requery; onCreateLoader
     * rebuilds the selection from the current preferences.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        /* Recreate the loader because of applied filter changes */
        getLoaderManager().restartLoader(SpotsQuery.QUERY_ID, null, this);
    }


    /**
     * Returns null for any id other than SpotsQuery.QUERY_ID, after logging it.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for unknown ids, which the loader manager receives as no loader.
        CursorLoader cursorLoader = null;

        if (id == SpotsQuery.QUERY_ID) {
            /* Show the progress bar and hide empty view */
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the layout stable while the progress bar shows.
            emptyView.setVisibility(View.INVISIBLE);

            /*
             * Create a new selection based on actual user preferences
             * in order to update the data on the fly
             */
            SpotSelectionBuilder selectionBuilder = SpotSelectionBuilder.initFromSpotPreferences(getActivity());

            /* Finally start query... */
            cursorLoader = new CursorLoader(
                    getActivity(),                            // Context
                    SpotsQuery.CONTENT_URI,                   // Uri
                    null,                                     // Projection (null -> *)
                    selectionBuilder.getSelection(),          // Selection (null -> all)
                    selectionBuilder.getSelectionArgs(),      // Selection arguments (null -> all)
                    currentSpotSortOrder.getSortClause());    // Sort order
        } else {
            // Only SpotsQuery.QUERY_ID is ever requested by this fragment, so reaching this points
            // to a wrong id.
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        }

        return cursorLoader;
    }


    @Override public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Results from other loader ids are ignored.
        if (cursorLoader.getId() == SpotsQuery.QUERY_ID) {
            /* Replace existing cursor with the new one */
            spotCursorAdapter.changeCursor(cursor);

            /* Hide the progress bar and display the correct empty-view */
            progressBar.setVisibility(View.INVISIBLE);
            // The empty view appears only for zero rows; otherwise it stays invisible from
            // onCreateLoader.
            if (spotCursorAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == SpotsQuery.QUERY_ID) {
            /* Remove reference, the data has been removed */
            spotCursorAdapter.changeCursor(null);

            /* Hide the progress bar and display the correct empty-view */
            progressBar.setVisibility(View.INVISIBLE);
            // After changeCursor(null) a cursor adapter reports a count of 0, so this branch shows
            // the empty view.
            if (spotCursorAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
