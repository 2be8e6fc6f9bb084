/*
 * Shows filtered spots as clustered markers on a Google Map, with a spinner to switch the map
 * type. The fragment forwards its lifecycle calls to the MapView and retries map setup on each
 * resume until the map exists. Setup then applies zoom controls, my-location and the map type,
 * creates the cluster manager and starts a cursor loader. Each loaded cursor rebuilds the cluster
 * items and zooms to fit them. Changes to either preference store restart the loader. The fields
 * map, clusterManager and spotsMapState are shared by all of these steps.
 */
package ch.lanneto.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotPositionsQuery;
import ch.lanneto.android.database.SpotSelectionBuilder;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.types.SpotMapItem;
import ch.lanneto.android.types.SpotsMapState;
import ch.lanneto.android.ui.activities.Preferences;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SpotFilter;
import ch.lanneto.android.ui.activities.SpotsList;
import ch.lanneto.android.util.DialogUtil;
import ch.lanneto.android.util.LocationUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class SpotsMapFragment extends SherlockFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = SpotsMapFragment.class.getSimpleName();
	
	/**
	 * Bundle key for spotsMapState. onSaveInstanceState writes it, and onCreateView reads it and
	 * then removes it.
	 */
	private static final String KEY_SPOTS_MAP_STATE = "spotsMapState";
	
	/**
	 * Stays null until mapView.getMap returns a map, and nothing sets it back to null. Several
	 * methods return early while it is null.
	 */
	private GoogleMap map;
	/**
	 * Created in setupClusterer. SpotMapItemRenderer's constructor and initSpotLocations read this
	 * field.
	 */
	private ClusterManager<SpotMapItem> clusterManager;

	private MapView mapView;
	private Spinner mapViewSelector;
	
	/**
	 * The enum ordinal doubles as the spinner position, so the entries of
	 * R.array.spots_map_view_keys must follow the order of the SpotsMapState constants.
	 */
	private SpotsMapState spotsMapState = SpotsMapState.MAP_MODE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Registered in onCreate and unregistered in onDestroy, so the listener lives for the
		// whole fragment instance.
		registerPreferenceChangeListener();
		
		// Initialises the Maps factories such as CameraUpdateFactory before any map code runs.
		MapsInitializer.initialize(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spots_map, container, false);

		// Restored here, before initMapViewSelector, so that the spinner opens on the saved mode.
		// The key is removed before the bundle is passed on to mapView.onCreate.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SPOTS_MAP_STATE)) {
			spotsMapState = (SpotsMapState) savedInstanceState.getSerializable(KEY_SPOTS_MAP_STATE);
			savedInstanceState.remove(KEY_SPOTS_MAP_STATE);
		}
		
		findViews(view);
		
		// MapView needs the hosting fragment to forward onCreate, onResume, onPause, onDestroy,
		// onLowMemory and onSaveInstanceState to it, as this class does.
		mapView.onCreate(savedInstanceState);
		
		initMapViewSelector();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The map may not be available yet; setUpMap then runs from a later onResume.
		setUpMapIfNeeded();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Retries setup on every resume until getMap returns a map.
		setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		
		unregisterPreferenceChangeListener();
		
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		outState.putSerializable(KEY_SPOTS_MAP_STATE, spotsMapState);
	}

	/**
	 * Because map is never reset to null, setUpMap runs at most once per fragment instance.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {
			map = mapView.getMap();
			if (map != null) {
				setUpMap();
			}
		}
	}
	
	private void setUpMap() {
		setMapZoomControls();

		// Show the current location in Google Maps
		map.setMyLocationEnabled(true);
		
		// The steps below dereference map. The cluster manager is created before the loader
		// starts because initSpotLocations uses it.
		adjustMapModeToSavedState();
		
		setupClusterer();
		
		// initLoader reuses an existing loader with this ID, so no second query starts. Results
		// arrive in onLoadFinished.
		getLoaderManager().initLoader(SpotPositionsQuery.QUERY_ID, null, this);
	}
	
	private void setupClusterer() {
		// This must be assigned before the renderer is built, because SpotMapItemRenderer's super
		// call reads the map and clusterManager fields.
		clusterManager = new ClusterManager<SpotMapItem>(getActivity(), map);
		clusterManager.setRenderer(new SpotMapItemRenderer());
        // The cluster manager takes over camera, marker and info-window events. Reclustering on
        // zoom and item clicks depend on these three listeners.
        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);
	}
	
	private void findViews(View rootView) {
		this.mapView = (MapView) rootView.findViewById(R.id.spots_map_view);
		this.mapViewSelector = (Spinner) rootView.findViewById(R.id.spots_map_view_selector);
	}

	private void initMapViewSelector() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.spots_map_view_keys, R.layout.lanneto_ab_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapViewSelector.setAdapter(adapter);
		mapViewSelector.setSelection(spotsMapState.ordinal());
		mapViewSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner may report a selection when it is first laid out. Before the map
				// exists, adjustMapModeToSavedState returns at once, and setUpMap applies the mode
				// later.
				spotsMapState = SpotsMapState.values()[position];
				adjustMapModeToSavedState();
			}
		});
	}
	
	private void setMapZoomControls() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to hidden zoom controls when the preference has never been stored.
		boolean showZoomControls = preferences.getBoolean(getResources().
				getString(R.string.key_prefs_show_map_zoom_control), false);
		map.getUiSettings().setZoomControlsEnabled(showZoomControls);
	}
	
	private void adjustMapModeToSavedState() {
		// Without a map the chosen mode waits for setUpMap
		if (map == null) {
			return;
		}
		switch (spotsMapState) {
			case MAP_MODE:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case SATELLITE_MODE:
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case HYBRID_MODE:
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case TERRAIN_MODE:
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			default:
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
		}
	}

	/**
	 * Rebuilds all markers from the cursor. A null cursor, as from onLoaderReset, leaves the map
	 * and the cluster manager empty. The bounds always contain Switzerland's centre and the last
	 * stored location, so build() has points to work with even when the query returns no rows.
	 */
	private void initSpotLocations(final Cursor cursor) {
		map.clear();
		clusterManager.clearItems();
		
		if (cursor != null) {
			final LanneToPreferences appPreferences = LanneToPreferences.getInstance(getActivity());
			final LatLng centerSwitzerlandPosition = LocationUtil.CENTER_OF_SWITZERLAND;
			final LatLng myLocation = new LatLng(appPreferences.getLastLocationUpdateLatitude(),
					appPreferences.getLastLocationUpdateLongitude());
			
			final LatLngBounds.Builder latLongBoundsBuilder = new LatLngBounds.Builder();
			latLongBoundsBuilder.include(centerSwitzerlandPosition);
			latLongBoundsBuilder.include(myLocation);
			
			LatLng currentSpotPosition;
			SpotMapItem currentItem;
			String currentSpotName;
			long currentId;
			double currentLatitude;
			double currentLongitude;
			
			// On an empty cursor isAfterLast is true at once, so no items are added and the bounds
			// hold only the two fixed points.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The coordinates are read with getFloat, so they keep only float precision.
				currentId = cursor.getLong(SpotPositionsQuery.ID);
				currentLatitude = cursor.getFloat(SpotPositionsQuery.LATITUDE);
				currentLongitude = cursor.getFloat(SpotPositionsQuery.LONGITUDE);
				currentSpotName = cursor.getString(SpotPositionsQuery.NAME);
				
				currentSpotPosition = new LatLng(currentLatitude, currentLongitude);
				// The spot's id travels with the item, so the info-window click can open that
				// spot.
				currentItem = new SpotMapItem(currentSpotName, currentId, currentSpotPosition);
				clusterManager.addItem(currentItem);
				latLongBoundsBuilder.include(currentSpotPosition);
				cursor.moveToNext();
			}
			// The cluster manager reclusters only when the zoom changes, so the new items are
			// clustered here.
			clusterManager.cluster();
			
			// Zoom to all spots once, then hand camera changes back to the cluster manager
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					// Fits every spot, the centre point and the last location into view with 100
					// pixels of padding. The camera move this starts goes to the cluster manager,
					// whose listener has been restored by then.
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLongBoundsBuilder.build(), 100));
					map.setOnCameraChangeListener(clusterManager);
				}
			});
		}
	}

	/**
	 * Draws single spots with their name as the title and groups of five or more as clusters
	 * labelled with a bucket, for example "20+".
	 */
	private class SpotMapItemRenderer extends DefaultClusterRenderer<SpotMapItem> {

		private static final int MINIMUM_CLUSTER_SIZE = 4;
		private final int buckets[] = new int[] { 5, 10, 20, 30, 40, 50, 100,
				200, 300, 400, 500, 600, 700, 800, 900, 1000 };
		
		public SpotMapItemRenderer() {
			super(getActivity(), map, clusterManager);
		}

		@Override
		protected void onBeforeClusterItemRendered(SpotMapItem currentItem, MarkerOptions markerOptions) {
			markerOptions.title(currentItem.getSpotName());
			// Runs for each rendered item, and each call replaces the same listener. A click on
			// any item's info window opens SingleSpot with that item's id as the "spotId" extra.
			setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<SpotMapItem>() {
				@Override
				public void onClusterItemInfoWindowClick(final SpotMapItem item) {
					final Intent intent = new Intent(getActivity(), SingleSpot.class);
					intent.putExtra("spotId", item.getSpotId());
					getActivity().startActivity(intent);
				}
			});
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster<SpotMapItem> cluster) {
			final int size = cluster.getSize();
			// A group of 4 stays as four markers, while a group of 5 becomes a cluster.
			return (size > MINIMUM_CLUSTER_SIZE);
		}

		@Override
		protected String getClusterText(int bucket) {
			// Counts below buckets[0] (5) show exactly, for example "3". Anything else gets a plus
			// sign, for example "5+".
			return bucket < buckets[0] ? String.valueOf(bucket) : String.valueOf(bucket) + "+";
		}

		@Override
		protected int getBucket(Cluster<SpotMapItem> cluster) {
			// Finds the largest bucket not above n. For n = 7 the loop stops at i = 0 (7 < 10) and
			// returns 5. For n = 25 it returns 20. For n = 1500 no bucket fits, so it returns
			// 1000. n = 5 is returned unchanged and still shows as "5+".
			int n = cluster.getSize();
			if (n > buckets[0]) {
				for (int i = 0; i < buckets.length - 1; i++) {
					if (n < buckets[i + 1]) {
						return buckets[i];
					}
				}
				return buckets[buckets.length - 1];
			}
			return n;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.spots_map_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Context context = getActivity();
		final boolean retVal;
		// Each menu ID opens its screen or dialog and reports the item as handled. Unknown IDs go
		// to the superclass.
		if (item.getItemId() == R.id.spots_map_menu_filter) {
			final Intent intent = new Intent(context, SpotFilter.class);
			startActivity(intent);
			retVal = true;
		} else if (item.getItemId() == R.id.spots_map_menu_list) {
			final Intent intent = new Intent(context, SpotsList.class);
			startActivity(intent);
			retVal = true;
		} else if (item.getItemId() == R.id.spots_map_menu_settings) {
			final Intent intent = new Intent(context, Preferences.class);
			startActivity(intent);
			retVal = true;
		} else if (item.getItemId() == R.id.spots_map_menu_about) {
			final Dialog dialog = DialogUtil.createAboutDialog(getActivity());
			dialog.show();
			retVal = true;
		} else if (item.getItemId() == R.id.spots_map_menu_rating) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW lets whichever app handles this URI open it.
			intent.setData(Uri.parse(getResources().getString(R.string.google_play_current_app)));
			startActivity(intent);
			retVal = true;
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	/**
	 * Listens both to the default preferences, which hold the zoom-control key, and to
	 * SpotPreferences, whose values shape the query's selection.
	 */
	private void registerPreferenceChangeListener() {
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(this);
		SpotPreferences.getInstance(getActivity())
				.registerOnSharedPreferenceChangeListener(this);
	}

	private void unregisterPreferenceChangeListener() {
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
		SpotPreferences.getInstance(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Without a map setUpMap reads the preferences and starts the query once the map is there
		if (map == null) {
			return;
		}
		// TextUtils.equals compares the contents of the key String and the resource CharSequence.
		if (TextUtils.equals(key, getResources().getText(R.string.key_prefs_show_map_zoom_control))) {
			setMapZoomControls();
		}
		// Any change in either store, including the zoom key, discards the current loader and runs
		// onCreateLoader again with the current filter.
		getLoaderManager().restartLoader(SpotPositionsQuery.QUERY_ID, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final CursorLoader loader;
		if (id == SpotPositionsQuery.QUERY_ID) {
			// The selection and its arguments are rebuilt from SpotPreferences each time a loader
			// is created, so a restart picks up new filter values.
			final SpotSelectionBuilder spotSelectionBuilder = SpotSelectionBuilder.initFromSpotPreferences(getActivity());
			loader =  new CursorLoader(getActivity(), SpotPositionsQuery.CONTENT_URI,
					null, spotSelectionBuilder.getSelection(),
					spotSelectionBuilder.getSelectionArgs(), null);
		} else {
			// An unknown ID gives no loader and logs an error.
			loader = null;
			Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == SpotPositionsQuery.QUERY_ID) {
			initSpotLocations(data);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == SpotPositionsQuery.QUERY_ID) {
			// Clears every marker and cluster item, because the old cursor must no longer be read.
			initSpotLocations(null);
		}
	}
}
