/*
 * Builds a per-grade bar chart and a pitch-count table for one spot from a loaded cursor. The spot
 * id comes from saved state or from the host activity, and the loader starts once the activity
 * exists. Each delivered cursor is read twice: first to find the largest per-grade total, then to
 * add one row per grade while summing single and multi pitch counts. Those counts are summed over
 * every grade and over the grade range held in SpotPreferences, and the sums fill the table at the
 * end. A change of the grading-system preference clears the rows and has the loader deliver its
 * cursor again.
 */
package ch.lanneto.android.ui.fragments;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotRoutesQuery;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.widgets.RouteView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * When created without saved state, it must be hosted by a SingleSpot activity, because onCreate
 * casts getActivity() to that type.
 */
public class SingleSpotRoutesFragment extends SherlockFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SingleSpotRoutesFragment.class.getSimpleName();

	/**
	 * The same key is used to save spotId in onSaveInstanceState and to read it back in onCreate.
	 */
	private static final String KEY_SPOT_ID = "spotId";
	/**
	 * Appended to the query URI in onCreateLoader, so it must be set before the loader is created.
	 */
	private long spotId;

	/**
	 * Inclusive grade range read from SpotPreferences each time the view is created; every
	 * comparison uses grade ids, not labels.
	 */
	private Grade lowerBound;
	private Grade upperBound;

	private TextView routesSelectionHeaderTextView;
	private TextView routesSelectionSinglePitchTextView;
	private TextView routesSelectionMultiPitchTextView;
	private TextView routesSelectionTotalTextView;
	private TextView routesAllHeaderTextView;
	private TextView routesAllSinglePitchTextView;
	private TextView routesAllMultiPitchTextView;
	private TextView routesAllTotalTextView;

	private LinearLayout routesGraphParentLayout;

	/**
	 * Running sums over the rows of the current cursor: the selection sums count only grades
	 * within the bounds, the all sums count every row. clearRoutes zeroes them.
	 */
	private int routesSelectionSinglePitch = 0;
	private int routesSelectionMultiPitch = 0;
	private int routesAllSinglePitch = 0;
	private int routesAllMultiPitch = 0;

	/**
	 * Largest single plus multi total of any grade row. Each RouteView scales its bar against it.
	 * Each new cursor starts it over.
	 */
	private int maxNumberOfRoutesPerGrade = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is checked first; otherwise the host must be a SingleSpot, or the cast
		// throws ClassCastException.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SPOT_ID)) {
			spotId = savedInstanceState.getLong(KEY_SPOT_ID);
		} else {
			spotId = ((SingleSpot) getActivity()).getSpotId();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_SPOT_ID, spotId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.single_spot_routes_tab, container, false);

		// Registered here and removed in onDestroyView, so the listener is only active while the
		// views it rebuilds exist.
		registerPreferenceChangeListener();

		// Order matters: the views must be found and the bounds read before the next two calls set
		// visibility and header text from them.
		findViews(view);
		initGradeBoundaries();
		hideAllTextViewsIfSelectionEqualsAll();
		initRoutesSelectionHeader();

		return view;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Started here, after onCreate has set spotId, which onCreateLoader puts into the query
		// URI.
		getLoaderManager().initLoader(SpotRoutesQuery.QUERY_ID, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unregisterPreferenceChangeListener();
	}

	private void initGradeBoundaries() {
		final SpotPreferences spotPrefs = SpotPreferences.getInstance(getActivity());
		lowerBound = Grade.getGradeById(spotPrefs.getGradeLowerBoundId());
		upperBound = Grade.getGradeById(spotPrefs.getGradeUpperBoundId());
	}

	private void hideAllTextViewsIfSelectionEqualsAll() {
		// Only this exact pair of bound ids hides the four all-grades views; any other pair leaves
		// them visible, and nothing in this class makes them visible again once hidden.
		if ((lowerBound.getId() == Grade.GRADE_3_4.getId()) && (upperBound.getId() == Grade.GRADE_9a.getId())) {
			routesAllHeaderTextView.setVisibility(View.GONE);
			routesAllSinglePitchTextView.setVisibility(View.GONE);
			routesAllMultiPitchTextView.setVisibility(View.GONE);
			routesAllTotalTextView.setVisibility(View.GONE);
		}
	}

	private void initRoutesSelectionHeader() {
		// The same pair gives the all-grades text; equal ids show a single label; otherwise labels
		// A and B are joined as "A - B".
		if ((lowerBound.getId() == Grade.GRADE_3_4.getId()) && (upperBound.getId() == Grade.GRADE_9a.getId())) {
            routesSelectionHeaderTextView.setText(R.string.all_grades);
		} else if (lowerBound.getId() == upperBound.getId()) {
			String gradeFrom = lowerBound.getLabel(getActivity());
            routesSelectionHeaderTextView.setText(gradeFrom);
		} else {
			String gradeFrom = lowerBound.getLabel(getActivity());
			String gradeTo = upperBound.getLabel(getActivity());
            routesSelectionHeaderTextView.setText(gradeFrom + " - " + gradeTo);
		}
	}

	private void findViews(View rootView) {
		routesSelectionHeaderTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_selection_header);
		routesSelectionSinglePitchTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_selection_single_pitch);
		routesSelectionMultiPitchTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_selection_multi_pitch);
		routesSelectionTotalTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_selection_total);
		routesAllHeaderTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_all_header);
		routesAllSinglePitchTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_all_single_pitch);
		routesAllMultiPitchTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_all_multi_pitch);
		routesAllTotalTextView = (TextView) rootView.findViewById(R.id.single_spot_routes_stats_all_total);

		routesGraphParentLayout = (LinearLayout) rootView.findViewById(R.id.single_spot_routes_detail);
	}

	/**
	 * Raises maxNumberOfRoutesPerGrade to the largest single plus multi total over all rows; rows
	 * with totals 4, 9 and 2 leave it at 9. It never lowers the field, so clearRoutes must zero it
	 * first. A null cursor leaves the field unchanged. The cursor is left past its last row.
	 */
	protected void findMaxNumberOfRoutes(Cursor routes) {
		if (routes != null) {
			routes.moveToFirst();
			while (!routes.isAfterLast()) {
				int singlePitchRoutes = routes.getInt(SpotRoutesQuery.SINGLE_PITCH);
				int multiPitchRoutes = routes.getInt(SpotRoutesQuery.MULTI_PITCH);
				int totalRoutes = singlePitchRoutes + multiPitchRoutes;
				if (totalRoutes > maxNumberOfRoutesPerGrade) {
					maxNumberOfRoutesPerGrade = totalRoutes;
				}
				routes.moveToNext();
			}
		}
	}

	/**
	 * Adds one horizontal row per cursor row: the grade label, a RouteView bar and a count text.
	 * Each bar receives the maximum when it is built, so findMaxNumberOfRoutes must already have
	 * run on the same cursor. A null cursor adds nothing.
	 */
	private void extractAndShowRoutes(Cursor routes) {
		if (routes != null) {
			// Rewinds the cursor, because findMaxNumberOfRoutes left it past its last row.
			routes.moveToFirst();
			// Looked up once outside the loop and used as the side and top padding of every bar.
			int ui_spacing = getResources().getDimensionPixelSize(R.dimen.text_view_padding);
			int ui_spacing_half = getResources().getDimensionPixelSize(R.dimen.ui_spacing_half);

			while (!routes.isAfterLast()) {
				LinearLayout parent = new LinearLayout(getActivity());
				parent.setOrientation(LinearLayout.HORIZONTAL);

				TextView gradeTextView = new TextView(getActivity());
				gradeTextView.setWidth(getResources().getDimensionPixelSize(R.dimen.routes_grade_text_field_size));
				gradeTextView.setGravity(Gravity.RIGHT);
				gradeTextView.setTextColor(getResources().getColor(android.R.color.white));

				RouteView routeGraphView = new RouteView(getActivity());
				routeGraphView.setMaxNumberOfRoutesPerGrade(maxNumberOfRoutesPerGrade);
				routeGraphView.setPadding(ui_spacing, ui_spacing_half, ui_spacing, 0);

				TextView pitchesTextView = new TextView(getActivity());
				pitchesTextView.setTextColor(getResources().getColor(android.R.color.white));

				parent.addView(gradeTextView);
				parent.addView(routeGraphView);
				parent.addView(pitchesTextView);

				routesGraphParentLayout.addView(parent);

				Grade currentGrade = Grade.getGradeById(routes.getInt(SpotRoutesQuery.GRADE_ID));
				gradeTextView.setText(currentGrade.getLabel(getActivity()));

				int singlePitchRoutes = routes.getInt(SpotRoutesQuery.SINGLE_PITCH);
				int multiPitchRoutes = routes.getInt(SpotRoutesQuery.MULTI_PITCH);
				int totalRoutes = singlePitchRoutes + multiPitchRoutes;

				// Every row counts toward the all-grades sums, whatever the bounds.
				routesAllSinglePitch += singlePitchRoutes;
				routesAllMultiPitch += multiPitchRoutes;

				// In-range rows add to the selection sums and pass true to the bar; out-of-range
				// rows pass false and leave the selection sums unchanged.
				if (currentGradeIsInSelection(currentGrade)) {
					routesSelectionSinglePitch += singlePitchRoutes;
					routesSelectionMultiPitch += multiPitchRoutes;
					routeGraphView.setRoutes(singlePitchRoutes, multiPitchRoutes, true);
				} else {
					routeGraphView.setRoutes(singlePitchRoutes, multiPitchRoutes, false);
				}
				// Single/multi/total; for example, 3 single and 2 multi give "3/2/5".
				String pitchesText = String.valueOf(singlePitchRoutes) + "/" + String.valueOf(multiPitchRoutes) + "/" + String.valueOf(totalRoutes);
				pitchesTextView.setText(pitchesText);

				routes.moveToNext();
			}
		}
	}

	/**
	 * Inclusive at both ends and compared by id: with bound ids 5 and 8, ids 5 through 8 are in,
	 * while 4 and 9 are out.
	 */
	private boolean currentGradeIsInSelection(Grade currentGrade) {
		return (currentGrade.getId() >= lowerBound.getId()) && (currentGrade.getId() <= upperBound.getId());
	}

	/** Removes the rows and zeroes the sums and the maximum that they were built from. */
	private void clearRoutes() {
		routesGraphParentLayout.removeAllViews();
		routesSelectionSinglePitch = 0;
		routesSelectionMultiPitch = 0;
		routesAllSinglePitch = 0;
		routesAllMultiPitch = 0;
		maxNumberOfRoutesPerGrade = 0;
	}

	/**
	 * Writes the six sums, computing the totals here instead of storing them; it must run after
	 * extractAndShowRoutes so the sums are complete. The all-grades views are written even when
	 * they are hidden.
	 */
	protected void fillRoutesStatsTable() {
        routesSelectionSinglePitchTextView.setText(String.valueOf(routesSelectionSinglePitch));
        routesSelectionMultiPitchTextView.setText(String.valueOf(routesSelectionMultiPitch));
        routesSelectionTotalTextView.setText(String.valueOf(routesSelectionSinglePitch + routesSelectionMultiPitch));
        routesAllSinglePitchTextView.setText(String.valueOf(routesAllSinglePitch));
        routesAllMultiPitchTextView.setText(String.valueOf(routesAllMultiPitch));
        routesAllTotalTextView.setText(String.valueOf(routesAllSinglePitch + routesAllMultiPitch));
	}

	private void registerPreferenceChangeListener() {
		// Must be the same default store and the same listener instance as in
		// unregisterPreferenceChangeListener, or the unregistration has no effect.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharedPref.registerOnSharedPreferenceChangeListener(this);
	}

	private void unregisterPreferenceChangeListener() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the grading-system key triggers a rebuild; the grade bounds and the header are not
		// reread here.
		if (TextUtils.equals(key, getResources().getText(R.string.key_prefs_grading_system))) {
			// the rows are rebuilt from the cursor, so the totals start over
			clearRoutes();
			// initLoader reuses the existing loader. If it already holds a cursor, it delivers
			// it again to onLoadFinished, which rebuilds the rows with the new labels.
			getLoaderManager().initLoader(SpotRoutesQuery.QUERY_ID, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		if (id == SpotRoutesQuery.QUERY_ID) {
			// The spot id becomes the last path segment; spot 42, for example, gives
			// CONTENT_URI/42.
			Uri uri = Uri.withAppendedPath(SpotRoutesQuery.CONTENT_URI, String.valueOf(spotId));
			loader = new CursorLoader(getActivity(), uri, SpotRoutesQuery.PROJECTION, null, null, null);
		} else {
			// An unknown id is logged, and null is returned as the loader.
			Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Cursors from any other loader id are ignored.
		if (loader.getId() == SpotRoutesQuery.QUERY_ID) {
			// A new cursor replaces the rows, sums and maximum of the last one
			clearRoutes();
			findMaxNumberOfRoutes(data);
			extractAndShowRoutes(data);
			fillRoutesStatsTable();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// With null, both builders do nothing, so the rows and sums of the last cursor stay and
		// the table is rewritten from them.
		if (loader.getId() == SpotRoutesQuery.QUERY_ID) {
            findMaxNumberOfRoutes(null);
			extractAndShowRoutes(null);
			fillRoutesStatsTable();
		}
	}
}
