package ch.lanneto.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.types.SingleSpotMapState;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.widgets.RotatingImageView;
import ch.lanneto.android.util.LocationUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.util.Formatter;

/**
 * The fragment with the spot map. Displays the specific data of a spot.
 * Loads the spot data.
 */
public class SingleSpotMapFragment extends SherlockFragment implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

	/** The class TAG for log messages */
	private static final String TAG = SingleSpotMapFragment.class.getSimpleName();

	/** Key to save the spot ID in Instance state */
	private static final String KEY_SPOT_ID = "spotId";

	/** Key to save the state of the map in Instance state */
	private static final String KEY_SINGLE_SPOT_MAP_STATE = "singleSpotMapState";

	/**
	 * The maximum size of the cache used by the WebView to persist the cache, 8 MiB
	 */
	private static final int WEB_APP_MAX_CACHE_SIZE = 8 * 1024 * 1024;

	/** The address of the SwissTopo mobile map page */
	private static final String SWISSTOPO_MAP_URL = "https://map.geo.admin.ch/mobile.html";

	/** The map view on this fragment */
	private MapView mapView;

	/** The Google map */
	private GoogleMap map;

	/** The selector to choose between the different map modes */
	private Spinner mapViewSelector;

	/** Enum reference to the current map state */
	private SingleSpotMapState singleSpotMapState = SingleSpotMapState.MAP_MODE;

	/** The id of the current spot */
	private long spotId;

	/** The compass image */
	private RotatingImageView compassImage;

	/** The heading image */
	private RotatingImageView headingImage;

	/** The text view for the distance to the spot */
	private TextView distance;

	/** The SwissTopo map view for the WebView */
	private WebView swissTopoMapView;

	/** The motion sensor manager */
	private SensorManager sensorManager;

	/** The motion sensor */
	private Sensor orientationSensor;

	/** Holds the bearing angle */
	private float bearing;

	/** Groups the actions on onCreate */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired so the
		// listener does not outlive the fragment.
		registerPreferenceChangeListener();
		// Initialised before any map use, so CameraUpdateFactory and related factories are ready
		// when the loader delivers data.
		MapsInitializer.initialize(getActivity());
	}

	/** Initializes the view components */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.single_spot_map_tab, container, false);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_SPOT_ID)) {
			spotId = savedInstanceState.getLong(KEY_SPOT_ID);
			// Removing the key means the bundle handed to mapView.onCreate below no longer carries
			// the fragment's own keys.
			savedInstanceState.remove(KEY_SPOT_ID);
		} else {
			spotId = ((SingleSpot)getActivity()).getSpotId();
		}

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_SINGLE_SPOT_MAP_STATE)) {
			singleSpotMapState = (SingleSpotMapState)savedInstanceState.getSerializable(KEY_SINGLE_SPOT_MAP_STATE);
			// The state is restored before initMapViewSelector, which selects the spinner entry by
			// the enum ordinal.
			savedInstanceState.remove(KEY_SINGLE_SPOT_MAP_STATE);
		}

		findViews(rootView);
		// A MapView needs its host's lifecycle forwarded to it: onCreate here, and onResume,
		// onPause, onDestroy, onLowMemory and onSaveInstanceState below.
		mapView.onCreate(savedInstanceState);
		initMapViewSelector();
		return rootView;
	}

	/** Prepares the loader to load the single spot data */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup of the GUI
		setUpMapIfNeeded();
		setupSensorForCompass();
		initSwissTopoWebView();
		adjustMapModeToSavedState();
		getLoaderManager().initLoader(SpotDetailsQuery.QUERY_ID, null, this);
	}

	/** Resumes the MapView manually when the parent Activity is resumed */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// SENSOR_DELAY_GAME gives frequent updates for a smooth compass. The listener is removed
		// in onPause so the sensor is not polled while the fragment is in the background.
		sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		// Go back from the blank page loaded on pause
		swissTopoMapView.goBack();
		setUpMapIfNeeded();
	}

	/** Pause the MapView manually when the parent Activity is paused */
	@Override
	public void onPause() {
		mapView.onPause();
		sensorManager.unregisterListener(this);
		// Unload the SwissTopo page
		swissTopoMapView.loadUrl("about:blank");
		super.onPause();
	}

	/** Destroy the MapView manually when the parent Activity is destroyed */
	@Override
	public void onDestroy() {
		mapView.onDestroy();
		unregisterPreferenceChangeListener();
		super.onDestroy();
	}

	/** Forwards the low memory event to the MapView */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/** Handle the instance state save */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		outState.putLong(KEY_SPOT_ID, spotId);
		outState.putSerializable(KEY_SINGLE_SPOT_MAP_STATE, singleSpotMapState);
	}

	/** Sets up the Google map if not already present */
	private void setUpMapIfNeeded() {
		if (map == null) {
			// getMap may return null when the map is not available yet. map then stays null, and
			// the next onResume tries again.
			map = mapView.getMap();
			if (map != null) {
				setUpMap();
			}
		}
	}

	/** Sets up the Google map, in the mode chosen while it was not available */
	private void setUpMap() {
		setMapZoomControls();
		adjustMapModeToSavedState();
	}

	/**
	 * Retrieves the Views in the layout
	 * @param rootView The root view
	 */
	private void findViews(View rootView) {
		compassImage = (RotatingImageView)rootView.findViewById(R.id.single_spot_map_compass);
		headingImage = (RotatingImageView)rootView.findViewById(R.id.single_spot_map_heading);
		distance = (TextView)rootView.findViewById(R.id.single_spot_map_distance);
		swissTopoMapView = (WebView)rootView.findViewById(R.id.single_spot_map_swisstopo_view);
		mapView = (MapView)rootView.findViewById(R.id.single_spot_map_view);
		mapViewSelector = (Spinner)rootView.findViewById(R.id.single_spot_map_view_selector);
	}

	/** inits the map view selector */
	private void initMapViewSelector() {
		ArrayAdapter<CharSequence> combo_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.single_spot_map_view_keys, R.layout.lanneto_ab_spinner_item);
		combo_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapViewSelector.setAdapter(combo_adapter);
		mapViewSelector.setSelection(singleSpotMapState.ordinal());

		// Set listener on Spinner
		mapViewSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// On purpose nothing has to be done here
			}

			/**
			 * Switches the map mode to the selected one
			 * @param parent The view
			 * @param view The selected view
			 * @param position The selected position
			 * @param id The item's id
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is used as an index into the enum values, so
				// R.array.single_spot_map_view_keys must list its entries in SingleSpotMapState
				// declaration order.
				singleSpotMapState = SingleSpotMapState.values()[position];
				adjustMapModeToSavedState();
			}
		});
	}

	/** Setup the sensor manager to get degrees of device for compass */
	private void setupSensorForCompass() {
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		// For this sensor, values[0] is the azimuth in degrees, 0 to 360, measured clockwise from
		// north.
		orientationSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ORIENTATION);
	}

	/**
	 * Moves the cursor to its first row.
	 * @param cursor The cursor to be used
	 */
	private void initCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.moveToFirst();
		}
	}

	/**
	 * Initializes the spot distance to the current location
	 * @param cursor The cursor to be used
	 */
	private void initSpotDistance(Cursor cursor) {
		if (cursor != null) {
			Formatter formatter = new Formatter();
			// Convert metres to kilometres
			formatter.format("%.1f", (cursor.getFloat(SpotDetailsQuery.DISTANCE) / 1000));
			distance.setText(formatter.toString().concat("km"));
			formatter.close();
		}
	}

	/**
	 * Initializes the spot location on the Google map
	 * @param cursor The cursor to be used
	 */
	private void initSingleSpotLocation(Cursor cursor) {
		if (cursor != null) {
			double latitude = cursor.getFloat(SpotDetailsQuery.LATITUDE);
			double longitude = cursor.getFloat(SpotDetailsQuery.LONGITUDE);
			String spotName = cursor.getString(SpotDetailsQuery.NAME);

			int xCoord = cursor.getInt(SpotDetailsQuery.SWISS_X);
			int yCoord = cursor.getInt(SpotDetailsQuery.SWISS_Y);

			loadGoogleMap(latitude, longitude, spotName);
			loadSwissTopoMap(xCoord, yCoord);
		}
	}

	/**
	 * Loads the google map with the spot data
	 * @param latitude The spot latitude
	 * @param longitude The spot longitude
	 * @param spotName The name of the spot
	 */
	private void loadGoogleMap(double latitude, double longitude, String spotName) {
		if (map == null) {
			return;
		}
		map.clear();
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(latitude, longitude));
		markerOptions.title(spotName);
		markerOptions.draggable(false);
		map.addMarker(markerOptions);
		zoomMap(new LatLng(latitude, longitude));
	}

	/**
	 * Loads the SwissTopo mobile map with the spot data
	 * @param xCoord The X position in the CH1903 system
	 * @param yCoord The Y position in the CH1903 system
	 */
	private void loadSwissTopoMap(int xCoord, int yCoord) {
		// The URL's X parameter receives yCoord and Y receives xCoord; keep this pairing when
		// either side changes.
		String url = SWISSTOPO_MAP_URL + "?X=" + yCoord + "&Y=" + xCoord + "&zoom=7&crosshair=cross&layers=ch.swisstopo.swisstlm3d-wanderwege";
		swissTopoMapView.loadUrl(url);
	}

	/**
	 * Checks whether the given origin is the one of the SwissTopo mobile map page
	 * @param origin The origin requesting access
	 * @return true if the origin matches the scheme and host of the SwissTopo map page
	 */
	private boolean isSwissTopoOrigin(String origin) {
		if (origin == null) {
			return false;
		}
		// Only the scheme and host are compared; path and port are ignored. A null origin or a
		// missing host yields false.
		Uri originUri = Uri.parse(origin);
		Uri mapUri = Uri.parse(SWISSTOPO_MAP_URL);
		String originHost = originUri.getHost();
		return TextUtils.equals(originUri.getScheme(), mapUri.getScheme())
				&& originHost != null
				&& originHost.equalsIgnoreCase(mapUri.getHost());
	}

	/**
	 * Calculates the heading of the spot in combination to the current position of the user
	 * @param cursor The cursor with the spot data
	 */
	protected void initHeading(Cursor cursor) {
		if (cursor != null) {
			LanneToPreferences appPreferences = LanneToPreferences.getInstance(getActivity());
			// Heading in degrees clockwise from north, in the range -180 to 180, from the last
			// stored location to the spot. It is not updated when the device moves, only when the
			// loader delivers data.
			bearing = (float)SphericalUtil.computeHeading(
					new LatLng(appPreferences.getLastLocationUpdateLatitude(), appPreferences.getLastLocationUpdateLongitude()),
					new LatLng(cursor.getFloat(SpotDetailsQuery.LATITUDE), cursor.getFloat(SpotDetailsQuery.LONGITUDE)));
		}
	}

	/** Loads and sets the map zoom control according to the preferences */
	private void setMapZoomControls() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Zoom controls stay hidden while the preference has never been set.
		boolean showZoomControls = preferences.getBoolean(getResources().getString(R.string.key_prefs_show_map_zoom_control), false);
		map.getUiSettings().setZoomControlsEnabled(showZoomControls);
	}

	/** Sets the map mode according to the selected map state */
	private void adjustMapModeToSavedState() {
		// The four Google modes hide the web view and show the location dot. SwissTopo mode shows
		// the web view on top and turns the dot off. The default branch behaves like MAP_MODE.
		switch (singleSpotMapState) {
		case MAP_MODE:
			deactivateSwissTopoView();
			enableMyLocation();
			setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case SATELLITE_MODE:
			deactivateSwissTopoView();
			enableMyLocation();
			setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case HYBRID_MODE:
			deactivateSwissTopoView();
			enableMyLocation();
			setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case TERRAIN_MODE:
			deactivateSwissTopoView();
			enableMyLocation();
			setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case SWISSTOPO_MODE:
			disableMyLocation();
			activateSwissTopoView();
			break;
		default:
			deactivateSwissTopoView();
			enableMyLocation();
			setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		}
	}

	/**
	 * Getting called whenever the accuracy of the values from the sensors change.
	 * Not implemented
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not implemented on purpose
	}

	/**
	 * Called whenever a sensor value changed, rotates the compass accordingly.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int degree = extractDegreeFromSensorEvent(event);
		rotateImageToDegree(degree);
	}

	/**
	 * Extracts the degree from a sensor event.
	 * Important the negation of the Degree angle !!!
	 * @param event The sensor event to extract the Degree value from
	 * @return The negated Degree angle, truncated to an integer.
	 */
	private int extractDegreeFromSensorEvent(SensorEvent event) {
		// The image is rotated against the device azimuth so north stays north. For example, a
		// device facing 90° gives -90. The cast truncates, so 359.7 becomes -359.
		return -(int)event.values[0];
	}

	/**
	 * Rotates the compass image to the angle previously calculated.
	 * @param degree The Degree angle to rotate to compass to
	 */
	private void rotateImageToDegree(int degree) {
		compassImage.setDirection(degree);
		// The arrow adds the spot bearing to the compass rotation. For example, bearing 45 with
		// azimuth 90 gives 45 + -90 = -45, so the arrow points 45° left of the device top.
		headingImage.setDirection(Math.round(bearing) + degree);
	}

	/** Enable the blue dot for my current location on the map, once the map is available */
	private void enableMyLocation() {
		if (map != null) {
			map.setMyLocationEnabled(true);
		}
	}

	/** Disable the blue dot for my current location on the map, once the map is available */
	private void disableMyLocation() {
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
	}

	/** Sets the type of the Google map, once the map is available */
	private void setMapType(int mapType) {
		if (map != null) {
			map.setMapType(mapType);
		}
	}

	/** Sets the visibility of the SwissTopo map to INVISIBLE */
	private void deactivateSwissTopoView() {
		swissTopoMapView.setVisibility(View.INVISIBLE);
	}

	/** Sets the visibility of the SwissTopo map to VISIBLE */
	private void activateSwissTopoView() {
		swissTopoMapView.setVisibility(View.VISIBLE);
	}

	/** Sets the WebView settings for the SwissTopo map view */
	@SuppressLint("SetJavaScriptEnabled")
	private void initSwissTopoWebView() {
		File cacheDir = getActivity().getApplicationContext().getCacheDir();
		// Enable database / cache / storage
		if (cacheDir != null && cacheDir.exists()) {
			String cacheDirPath = cacheDir.getAbsolutePath();
			swissTopoMapView.getSettings().setGeolocationDatabasePath(cacheDirPath);
			swissTopoMapView.getSettings().setDatabasePath(cacheDirPath);
			swissTopoMapView.getSettings().setAppCacheEnabled(true);
			swissTopoMapView.getSettings().setAppCachePath(cacheDirPath);
			swissTopoMapView.getSettings().setAppCacheMaxSize(WEB_APP_MAX_CACHE_SIZE);
		}
		swissTopoMapView.getSettings().setJavaScriptEnabled(true);
		swissTopoMapView.getSettings().setGeolocationEnabled(true);
		swissTopoMapView.getSettings().setDatabaseEnabled(true);
		swissTopoMapView.getSettings().setDomStorageEnabled(true);
		swissTopoMapView.getSettings().setAllowFileAccess(true);
		swissTopoMapView.getSettings().setBuiltInZoomControls(false);
		swissTopoMapView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

		swissTopoMapView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Each time the limit is reached, twice the requested space is granted; for
				// example, 1 MiB needed raises the quota to 2 MiB.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Location access is granted only to the SwissTopo origin. retain=false means the
				// decision is not remembered, so the next request asks again.
				callback.invoke(origin, isSwissTopoOrigin(origin), false);
			}
		});
	}

	/**
	 * Fits the map to the centre of Switzerland, the user's last known position and the specified position
	 * @param spotPosition the position of the spot
	 */
	private void zoomMap(LatLng spotPosition) {
		LanneToPreferences appPreferences = LanneToPreferences.getInstance(getActivity());
		LatLng centerSwitzerlandPosition = LocationUtil.CENTER_OF_SWITZERLAND;
		LatLng myLocation = new LatLng(appPreferences.getLastLocationUpdateLatitude(), appPreferences.getLastLocationUpdateLongitude());
		// final so the camera listener below can capture the builder.
		final LatLngBounds.Builder latLongBoundsBuilder = new LatLngBounds.Builder();
		latLongBoundsBuilder.include(centerSwitzerlandPosition);
		latLongBoundsBuilder.include(myLocation);
		latLongBoundsBuilder.include(spotPosition);

		// Move map after map has finished rendering !!!
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLongBoundsBuilder.build(), 100));
				map.setOnCameraChangeListener(null);
			}
		});
	}

	/** Registers the property preference change listener */
	private void registerPreferenceChangeListener() {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	/** Unregisters the property preference change listener */
	private void unregisterPreferenceChangeListener() {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	/** A shared preference was changed */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the zoom-control key is handled; changes to other keys are ignored.
		if (map != null && TextUtils.equals(key, getResources().getText(R.string.key_prefs_show_map_zoom_control))) {
			setMapZoomControls();
		}
	}

	/** Returns the Loader for loading the data from the database */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;

		if (id == SpotDetailsQuery.QUERY_ID) {
			// Loader ids belong to each fragment's own LoaderManager, so reusing this id here does
			// not clash with the details fragment.
			Uri uri = Uri.withAppendedPath(SpotDetailsQuery.CONTENT_URI, String.valueOf(spotId));
			cursorLoader = new CursorLoader(getActivity(), uri, SpotDetailsQuery.PROJECTION, null, null, null);
		} else {
			Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
		}

		return cursorLoader;
	}

	/**
	 * The data loaded from the database
	 * @param loader The loader used to load the data
	 * @param data The cursor with the data
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == SpotDetailsQuery.QUERY_ID) {
			// Must run first: the readers below read the cursor's current row without moving it.
			initCursor(data);
			initSpotDistance(data);
			initSingleSpotLocation(data);
			initHeading(data);
		}
	}

	/** Reset the data in the layout */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == SpotDetailsQuery.QUERY_ID) {
			// Every initializer ignores null, so a reset leaves the map, distance and heading as
			// they were.
			initCursor(null);
			initSpotDistance(null);
			initSingleSpotLocation(null);
			initHeading(null);
		}
	}
}
