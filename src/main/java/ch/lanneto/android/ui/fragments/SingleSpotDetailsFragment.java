package ch.lanneto.android.ui.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.types.Rock;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.util.ConversionUtil;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * The fragment with the spot details. Displays the specific data of a spot.
 * Loads the spot data.
 */
public class SingleSpotDetailsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/** The class TAG for log messages */
	private static final String TAG = SingleSpotDetailsFragment.class.getSimpleName();

	/** Key to save the spot ID in Instance state */
	private static final String KEY_SPOT_ID = "spotId";

	/** The id of the current spot */
	private long spotId;

	/** The text view for the approach to the spot */
	private TextView approach;

	/** The text view for the exposition */
	private TextView exposition;

	/** The text view for the spot altitude */
	private TextView altitude;

	/** The text view for the distance to the spot */
	private TextView distance;

	/** The text view for the rock type */
	private TextView rockType;

	/** The text view for the rain free flag */
	private TextView rainFree;

	/** The text view for the kid friendly flag */
	private TextView kidsFriendly;

	/** The text view for the spot character */
	private TextView character;

	/** The text view for the SpotComment */
	private TextView comment;

	/** The layout with the SpotComment */
	private FrameLayout commentLayout;

	/** Retrieves the spot id from the savedInstanceState or the activity on onCreate */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved id takes precedence, so a recreated fragment keeps its spot even if the
		// activity's id changed. Otherwise the host activity must be a SingleSpot, or the cast
		// throws ClassCastException.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_SPOT_ID)) {
			spotId = savedInstanceState.getLong(KEY_SPOT_ID);
		} else {
			spotId = ((SingleSpot)getActivity()).getSpotId();
		}
	}

	/** Save instance state */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so onCreate can restore the id after recreation without asking the activity.
		outState.putLong(KEY_SPOT_ID, spotId);
	}

	/** Initializes the view components */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.single_spot_details_tab, container, false);
		findViews(rootView);
		return rootView;
	}

	/** Prepares the loader to load the single spot data */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id, so after a configuration change the
		// cached cursor is delivered again instead of being reloaded.
		getLoaderManager().initLoader(SpotDetailsQuery.QUERY_ID, null, this);
	}

	/**
	 * Retrieves the Views in the layout
	 * @param rootView The root view
	 */
	private void findViews(View rootView) {
		approach = (TextView)rootView.findViewById(R.id.single_spot_detail_approach_value);
		exposition = (TextView)rootView.findViewById(R.id.single_spot_detail_exposition_value);
		rockType = (TextView)rootView.findViewById(R.id.single_spot_detail_rock_value);
		altitude = (TextView)rootView.findViewById(R.id.single_spot_detail_altitude_value);
		rainFree = (TextView)rootView.findViewById(R.id.single_spot_detail_rain_free_value);
		kidsFriendly = (TextView)rootView.findViewById(R.id.single_spot_detail_kids_friendly_value);
		distance = (TextView)rootView.findViewById(R.id.single_spot_detail_distance_value);
		character = (TextView)rootView.findViewById(R.id.single_spot_detail_character_value);
		commentLayout = (FrameLayout)rootView.findViewById(R.id.single_spot_detail_comment_section);
		comment = (TextView)rootView.findViewById(R.id.single_spot_detail_comment_text);
	}

	/**
	 * Sets the spot details to the underlying view
	 * @param spotDetails The cursor of the spot to be displayed
	 */
	private void setSpotDetails(Cursor spotDetails) {
		if (spotDetails != null) {
			// Only the first row is read; the URI built in onCreateLoader addresses a single spot
			// by id. All column indexes below are positions in SpotDetailsQuery.PROJECTION, so
			// reordering the projection changes which value each view shows.
			spotDetails.moveToFirst();
			// String.valueOf turns a null column into the text "null", so concat never runs on
			// null.
			approach.setText(String.valueOf(spotDetails.getString(SpotDetailsQuery.APPROACH_TIME)).concat("'"));
			exposition.setText(spotDetails.getString(SpotDetailsQuery.EXPOSITION));
			altitude.setText(String.valueOf(spotDetails.getString(SpotDetailsQuery.ALTITUDE)).concat("m"));
			Formatter formatter = new Formatter();
			// Convert metres to kilometres
			formatter.format("%.1f", (spotDetails.getFloat(SpotDetailsQuery.DISTANCE) / 1000));
			distance.setText(formatter.toString().concat("km"));
			// toString was already read above; close only releases the formatter.
			formatter.close();

			Rock rock = Rock.getRockById(spotDetails.getInt(SpotDetailsQuery.ROCK_ID));
			rockType.setText(getResources().getString(rock.getLabelRef()));

			int rainFreeValue = spotDetails.getInt(SpotDetailsQuery.RAIN_FREE);
			boolean isRainFree = ConversionUtil.getBooleanValueFromInt(rainFreeValue);

			if (isRainFree) {
				rainFree.setText(R.string.yes);
			} else {
				rainFree.setText(R.string.no);
			}

			int kidsFriendlyValue = spotDetails.getInt(SpotDetailsQuery.KIDS_FRIENDLY);
			boolean isKidsFriendly = ConversionUtil.getBooleanValueFromInt(kidsFriendlyValue);

			if (isKidsFriendly) {
				kidsFriendly.setText(R.string.yes);
			} else {
				kidsFriendly.setText(R.string.no);
			}

			// The order of the checks below is the order in which the short labels are joined, for
			// example "sport, adventure".
			List<String> characters = new ArrayList<String>();

			int characterSportValue = spotDetails.getInt(SpotDetailsQuery.CHARACTER_SPORT);
			boolean isCharacterSport = ConversionUtil.getBooleanValueFromInt(characterSportValue);

			if (isCharacterSport) {
				characters.add(getResources().getString(R.string.character_sport_short));
			}

			int characterAlpineSportValue = spotDetails.getInt(SpotDetailsQuery.CHARACTER_ALPINE_SPORT);
			boolean isCharacterAlpineSport = ConversionUtil.getBooleanValueFromInt(characterAlpineSportValue);

			if (isCharacterAlpineSport) {
				characters.add(getResources().getString(R.string.character_alpine_sport_short));
			}

			int characterAdventureValue = spotDetails.getInt(SpotDetailsQuery.CHARACTER_ADVENTURE);
			boolean isCharacterAdventure = ConversionUtil.getBooleanValueFromInt(characterAdventureValue);

			if (isCharacterAdventure) {
				characters.add(getResources().getString(R.string.character_adventure_short));
			}

			String spotCharacter = TextUtils.join(", ", characters);

			// When no character flag is set, the view keeps the text it had from the layout; it is
			// not cleared here.
			if (!TextUtils.isEmpty(spotCharacter)) {
				character.setText(spotCharacter);
			}

			String commentText = spotDetails.getString(SpotDetailsQuery.COMMENT);

			// The comment section is only made visible here, never hidden again, so an empty
			// comment leaves the layout's own visibility.
			if (!TextUtils.isEmpty(commentText)) {
				commentLayout.setVisibility(View.VISIBLE);
				comment.setText(commentText);
			}
		}
	}

	/** Returns the Loader for loading the data from the database */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An unknown id is logged and null is returned.
		CursorLoader cursorLoader = null;

		if (id == SpotDetailsQuery.QUERY_ID) {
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
			// Set the cursor's data in the view
			setSpotDetails(data);
		}
	}

	/** Reset the data in the layout */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == SpotDetailsQuery.QUERY_ID) {
			// setSpotDetails ignores null, so after a reset the views keep the last values shown.
			setSpotDetails(null);
		}
	}
}
