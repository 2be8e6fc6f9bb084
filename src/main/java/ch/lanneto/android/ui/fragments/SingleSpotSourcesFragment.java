/*
 * Two cursor loaders, each keyed on the spot id, fill two separate lists of sources. The spot id
 * comes from saved state or from the host SingleSpot activity and goes into both query URIs. Both
 * loaders start in onActivityCreated. Each delivered cursor is routed by loader id to setSources,
 * which rebuilds the matching layout with one inflated, clickable title per row, or with a
 * placeholder when the cursor is empty. A click starts the detail activity of that kind with the
 * row's source id.
 */
package ch.lanneto.android.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotSourcesOfflineQuery;
import ch.lanneto.android.data.queries.SpotSourcesOnlineQuery;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SourceDetailsOffline;
import ch.lanneto.android.ui.activities.SourceDetailsOnline;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Sources tab of a spot: lists online sources and offline sources, each with its own loader. Each
 * title opens its detail screen.
 */
public class SingleSpotSourcesFragment extends SherlockFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SingleSpotSourcesFragment.class.getSimpleName();

	/**
	 * The same key is used to save spotId and to restore it in onCreate.
	 */
	private static final String KEY_SPOT_ID = "spotId";
	private long spotId;

	/**
	 * Found in onCreateView; setSources empties and refills one of them on each delivered cursor.
	 */
	private LinearLayout onlineSourcesLayout;
	private LinearLayout offlineSourcesLayout;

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
		View view = inflater.inflate(R.layout.single_spot_sources_tab, container, false);

		findViews(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // These are two independent loaders with different ids; each result reaches onLoadFinished
        // on its own and fills only its own layout.
        getLoaderManager().initLoader(SpotSourcesOnlineQuery.QUERY_ID, null, this);
        getLoaderManager().initLoader(SpotSourcesOfflineQuery.QUERY_ID, null, this);
	}

	private void findViews(View rootView) {
		onlineSourcesLayout = (LinearLayout) rootView.findViewById(R.id.single_spot_online_topos);
		offlineSourcesLayout = (LinearLayout) rootView.findViewById(R.id.single_spot_offline_topos);
	}

	/**
	 * Null data leaves both layouts as they are. Otherwise the chosen layout is emptied first, so
	 * a redelivered cursor does not add its rows twice. A cursor with no rows shows one
	 * placeholder. The two branches differ only in the layout and in the column constants they
	 * read.
	 */
	private void setSources(Cursor data, boolean onlineTopo) {
		if (data != null) {
			// One params object is shared by every row added in this call.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			if (onlineTopo) {
				LinearLayout parentLayout = onlineSourcesLayout;
				parentLayout.removeAllViews();
				// moveToFirst returns false on an empty cursor, which selects the placeholder;
				// otherwise the do-while visits every row, starting at the first.
				if (data.moveToFirst()) {
					do {
                        LinearLayout layout = buildSourceLayout(parentLayout, data.getString(SpotSourcesOnlineQuery.TITLE), data.getLong(SpotSourcesOnlineQuery.SOURCE_ID), onlineTopo);
						parentLayout.addView(layout, layoutParams);
					} while (data.moveToNext());
				} else {
					parentLayout.addView(buildEmptySourceLayout(parentLayout), layoutParams);
				}
			} else {
				LinearLayout parentLayout = offlineSourcesLayout;
				parentLayout.removeAllViews();
				if (data.moveToFirst()) {
					do {
                        LinearLayout layout = buildSourceLayout(parentLayout, data.getString(SpotSourcesOfflineQuery.TITLE), data.getLong(SpotSourcesOfflineQuery.SOURCE_ID), onlineTopo);
						parentLayout.addView(layout, layoutParams);
					} while (data.moveToNext());
				} else {
					parentLayout.addView(buildEmptySourceLayout(parentLayout), layoutParams);
				}
			}
		}
	}

	/**
	 * Inflates a row without attaching it, because setSources adds it with its own params.
	 * sourceId is final so the click listener can capture it. Online rows open SourceDetailsOnline
	 * and the others open SourceDetailsOffline, each receiving the id under the extra "sourceId".
	 */
	private LinearLayout buildSourceLayout(LinearLayout parent, String sourceTitle, final long sourceId, boolean onlineTopo) {
		LinearLayout sourceLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.source_item, parent, false);

		TextView sourceTitelTextView = (TextView) sourceLayout.findViewById(R.id.source_name);
		sourceTitelTextView.setText(sourceTitle);

		if (onlineTopo) {
			sourceTitelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), SourceDetailsOnline.class);
					intent.putExtra("sourceId", sourceId);
					startActivity(intent);
				}
			});
		} else {
			sourceTitelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), SourceDetailsOffline.class);
					intent.putExtra("sourceId", sourceId);
					startActivity(intent);
				}
			});
		}

		return sourceLayout;
	}

	/**
	 * Inflated without attaching it, for the same reason as the source rows.
	 */
	private View buildEmptySourceLayout(LinearLayout parent) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.source_item_empty, parent, false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		if (id == SpotSourcesOnlineQuery.QUERY_ID) {
			// Both URIs end with the spot id as their last path segment.
			Uri uri = Uri.withAppendedPath(SpotSourcesOnlineQuery.CONTENT_URI, String.valueOf(spotId));
			loader = new CursorLoader(getActivity(), uri, SpotSourcesOnlineQuery.PROJECTION, null, null, null);
		} else if (id == SpotSourcesOfflineQuery.QUERY_ID) {
			Uri uri = Uri.withAppendedPath(SpotSourcesOfflineQuery.CONTENT_URI, String.valueOf(spotId));
			loader = new CursorLoader(getActivity(), uri, SpotSourcesOfflineQuery.PROJECTION, null, null, null);
		} else {
			// An unknown id is logged, and null is returned as the loader.
			Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each loader's cursor goes only to its own list; other ids are ignored.
		if (loader.getId() == SpotSourcesOnlineQuery.QUERY_ID) {
			setSources(data, true);
		} else if (loader.getId() == SpotSourcesOfflineQuery.QUERY_ID) {
			setSources(data, false);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null makes setSources do nothing, so the last rows stay on screen.
		if (loader.getId() == SpotSourcesOnlineQuery.QUERY_ID) {
			setSources(null, true);
		} else if (loader.getId() == SpotSourcesOfflineQuery.QUERY_ID) {
			setSources(null, false);
		}
	}
}
