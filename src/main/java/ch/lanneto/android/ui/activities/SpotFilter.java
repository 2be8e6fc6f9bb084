/*
 * Lets the user edit the spot search filters held in a shared SpotPreferences object, and shows a
 * short summary of each filter on the screen. onCreate loads the preferences and caches the views,
 * then initViewsFromSpotPreferences renders every summary. Checkbox handlers write each change at
 * once. Grade, altitude, region and character use managed dialogs built in onCreateDialog; their
 * OK button stores the chosen values and re-renders all summaries. The favorites-only flag hides
 * the container that holds the other filters, and the region dialog finds which region was touched
 * by reading the colour of a hidden bitmap layer.
 */
package ch.lanneto.android.ui.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class SpotFilter extends SherlockActivity {
    private static final String TAG = SpotFilter.class.getSimpleName();

    /**
     * Obtained once in onCreate before any view is initialised; every handler and dialog reads and
     * writes filters through this one object.
     */
    private SpotPreferences spotPreferences;
    private TextView gradeButton;
    private TextView altitudeButton;
    private TextView characterButton;
    private CheckBox kidsFriendlyCheckBox;
    private CheckBox rainFreeCheckBox;
    private CheckBox onlineToposOnlyCheckBox;
    private CheckBox favoritesOnlyCheckBox;
    private ImageView regionButton;
    /**
     * Holds the filters other than favorites-only; it is GONE while favorites-only is checked and
     * VISIBLE otherwise.
     */
    private LinearLayout propertiesContainer;

    /**
     * Ids passed to showDialog and dispatched in onCreateDialog, so each must stay distinct.
     */
    private static final int DIALOG_GRADE_ID = 0;
    private static final int DIALOG_ALTITUDE_ID = 1;
    private static final int DIALOG_REGION_ID = 2;
    private static final int DIALOG_CHARACTER_ID = 3;
    /**
     * Equals the number of character flags checked in initCharacterView; if a flag is added there,
     * this count must grow with it or the "all" summary will never show.
     */
    private static final int NUMBER_OF_AVAILABLE_CHARACTERS = 3;
    /**
     * Alpha values for Drawable.setAlpha, whose range is 0 to 255; they show or hide a region
     * layer on the map.
     */
    private static final int OPAQUE = 255;
    private static final int TRANSPARENT = 0;


    /*
     * Activity landmarks
     */
    @Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop so the analytics tracker sees this screen's visible
      // lifetime.
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      EasyTracker.getInstance(this).activityStop(this);
      super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spot_filter);

        // Setup Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.preferences);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Order matters: the preferences and the cached views must both exist before
        // initViewsFromSpotPreferences reads one and writes the other.
        getSpotPreferences();
        findViews();
        initViewsFromSpotPreferences();
    }


    private void getSpotPreferences() {
        // Read stored preferences
        spotPreferences = SpotPreferences.getInstance(this);
    }


    /**
     * Cache the references to the views
     */
    private void findViews() {
        propertiesContainer = (LinearLayout) findViewById(R.id.spot_preferences_property_container);
        gradeButton = (TextView) findViewById(R.id.btn_filter_grades);
        altitudeButton = (TextView) findViewById(R.id.btn_filter_altitude);
        characterButton = (TextView) findViewById(R.id.btn_filter_character);
        kidsFriendlyCheckBox = (CheckBox) findViewById(R.id.cb_filter_kids_friendly);
        rainFreeCheckBox = (CheckBox) findViewById(R.id.cb_filter_rain_free);
        onlineToposOnlyCheckBox = (CheckBox) findViewById(R.id.cb_filter_online_topos_only);
        favoritesOnlyCheckBox = (CheckBox) findViewById(R.id.cb_filter_favorites_only);
        regionButton = (ImageView) findViewById(R.id.ic_filter_region);
    }

    /**
     * Re-renders every summary from the stored preferences; the dialog OK buttons also call it, so
     * it must stay free of side effects on the preferences.
     */
    private void initViewsFromSpotPreferences() {
        initGradeView();
        initAltitudeView();
        initCharacterView();
        initKidsFriendlyView();
        initRainFreeView();
        initOnlineToposOnlyView();
        initFavoritesOnlyView();
        initRegionView();
    }

    private void initRainFreeView() {
        rainFreeCheckBox.setChecked(spotPreferences.isRainFree());
    }

    private void initKidsFriendlyView() {
        kidsFriendlyCheckBox.setChecked(spotPreferences.isKidsFriendly());
    }

    private void initOnlineToposOnlyView() {
        onlineToposOnlyCheckBox.setChecked(spotPreferences.isOnlineTopoOnly());
    }

    /**
     * Runs at startup, so it switches visibility directly instead of animating as the click
     * handler does.
     */
    private void initFavoritesOnlyView() {
        favoritesOnlyCheckBox.setChecked(spotPreferences.isFavoritesOnly());

        if (favoritesOnlyCheckBox.isChecked()) {
            hideOtherProperties();
        } else {
            showOtherProperties();
        }
    }

    private void initAltitudeView() {
        // Checks the cases in order. For example, the full span from ALTITUDE_0 to
        // ALTITUDE_ABOVE_2500 shows the "all" text, equal ids show one label, an open top shows
        // ">" plus the lower label, a bottom of ALTITUDE_0 shows "<" plus the upper label, and
        // anything else shows "lower - upper".
        if (spotPreferences.getAltitudeLowerBoundId() == Altitude.ALTITUDE_0.getId()
                && spotPreferences.getAltitudeUpperBoundId() == Altitude.ALTITUDE_ABOVE_2500.getId()) {
            altitudeButton.setText(R.string.all_altitudes);
        } else if (spotPreferences.getAltitudeLowerBoundId() == spotPreferences.getAltitudeUpperBoundId()) {
            String altitudeLowerBound = Altitude.getAltitudeById(spotPreferences.getAltitudeLowerBoundId()).getLabel();
            altitudeButton.setText(altitudeLowerBound);
        } else if (spotPreferences.getAltitudeUpperBoundId() == Altitude.ALTITUDE_ABOVE_2500.getId()) {
            String altitudeLowerBound = Altitude.getAltitudeById(spotPreferences.getAltitudeLowerBoundId()).getLabel();
            altitudeButton.setText(">" + altitudeLowerBound);
        } else if (spotPreferences.getAltitudeLowerBoundId() == Altitude.ALTITUDE_0.getId()) {
            String altitudeUpperBound = Altitude.getAltitudeById(spotPreferences.getAltitudeUpperBoundId()).getLabel();
            altitudeButton.setText("<" + altitudeUpperBound);
        } else {
            String altitudeLowerBound = Altitude.getAltitudeById(spotPreferences.getAltitudeLowerBoundId()).getLabel();
            String altitudeUpperBound = Altitude.getAltitudeById(spotPreferences.getAltitudeUpperBoundId()).getLabel();
            altitudeButton.setText(altitudeLowerBound + " - " + altitudeUpperBound);
        }
    }

    private void initGradeView() {
        // GRADE_3_4 to GRADE_9a is the full range, matching what the grade dialog's select-all
        // button sets.
        if (spotPreferences.getGradeLowerBoundId() == Grade.GRADE_3_4.getId()
                && spotPreferences.getGradeUpperBoundId() == Grade.GRADE_9a.getId()) {
            gradeButton.setText(R.string.all_grades);
        } else if (spotPreferences.getGradeLowerBoundId() == spotPreferences.getGradeUpperBoundId()) {
            String gradeFrom = Grade.getGradeById(spotPreferences.getGradeLowerBoundId()).getLabel(this);
            gradeButton.setText(gradeFrom);
        } else {
            String gradeFrom = Grade.getGradeById(spotPreferences.getGradeLowerBoundId()).getLabel(this);
            String gradeTo = Grade.getGradeById(spotPreferences.getGradeUpperBoundId()).getLabel(this);
            gradeButton.setText(gradeFrom + " - " + gradeTo);
        }
    }

    private void initCharacterView() {
        // Collects the short label of each enabled character in a fixed order: sport, alpine
        // sport, adventure.
        List<String> selectedCharacters = new ArrayList<String>();
        if (spotPreferences.isCharacterSport()) {
            selectedCharacters.add(getResources().getString(R.string.character_sport_short));
        }
        if (spotPreferences.isCharacterAlpineSport()) {
            selectedCharacters.add(getResources().getString(R.string.character_alpine_sport_short));
        }
        if (spotPreferences.isCharacterAdventure()) {
            selectedCharacters.add(getResources().getString(R.string.character_adventure_short));
        }

        // For example, with sport and adventure enabled the list holds two labels, so the button
        // shows them joined with ", ".
        if (selectedCharacters.size() == NUMBER_OF_AVAILABLE_CHARACTERS) {
            characterButton.setText(R.string.all_characters);
        } else if (selectedCharacters.size() == 0) {
            characterButton.setText(R.string.no_character);
        } else {
            characterButton.setText(TextUtils.join(", ", selectedCharacters));
        }
    }

    private void initRegionView() {
        // Both flags start true and each region clears one of them, so after the loop a mix of
        // included and excluded regions leaves both false and selects the half-full icon.
        boolean allRegionsIncluded = true;
        boolean allRegionsExcluded = true;

        for (Region region : Region.values()) {
            if (spotPreferences.isExcludedRegion(region)) {
                allRegionsIncluded = false;
            } else {
                allRegionsExcluded = false;
            }
        }

        if (allRegionsIncluded) {
            regionButton.setImageResource(R.drawable.ic_switzerland_full);
        } else if (allRegionsExcluded) {
            regionButton.setImageResource(R.drawable.ic_switzerland_empty);
        } else {
            regionButton.setImageResource(R.drawable.ic_switzerland_half_full);
        }
    }

    /*
     * Click handlers
     */
    public boolean onGradesButtonClick(View v) {
        showDialog(DIALOG_GRADE_ID);
        return true;
    }

    public boolean onAltitudeButtonClick(View v) {
        showDialog(DIALOG_ALTITUDE_ID);
        return true;
    }

    public boolean onCharacterButtonClick(View v) {
        showDialog(DIALOG_CHARACTER_ID);
        return true;
    }

    public boolean onKidsFriendlyButtonClick(View v) {
        // A click on the checkbox itself has already toggled it, so only a click on the
        // surrounding view toggles it by hand; the stored value is then always taken from the
        // checkbox.
        if (v.getId() != R.id.cb_filter_kids_friendly) {
            kidsFriendlyCheckBox.setChecked(!kidsFriendlyCheckBox.isChecked());
        }

        spotPreferences.setKidsFriendly(kidsFriendlyCheckBox.isChecked());

        return true;
    }

    public boolean onRainFreeButtonClick(View v) {
        if (v.getId() != R.id.cb_filter_rain_free) {
            rainFreeCheckBox.setChecked(!rainFreeCheckBox.isChecked());
        }

        spotPreferences.setRainFree(rainFreeCheckBox.isChecked());

        return true;
    }

    public boolean onOnlineToposOnlyButtonClick(View v) {
        if (v.getId() != R.id.cb_filter_online_topos_only) {
            onlineToposOnlyCheckBox.setChecked(!onlineToposOnlyCheckBox.isChecked());
        }

        spotPreferences.setOnlineTopoOnly(onlineToposOnlyCheckBox.isChecked());

        return true;
    }

    public boolean onFavoritesOnlyButtonClick(View v) {
        if (v.getId() != R.id.cb_filter_favorites_only) {
            favoritesOnlyCheckBox.setChecked(!favoritesOnlyCheckBox.isChecked());
        }

        spotPreferences.setFavoritesOnly(favoritesOnlyCheckBox.isChecked());

        // Animated here because the user changed it; at startup initFavoritesOnlyView switches
        // visibility without animation.
        if (favoritesOnlyCheckBox.isChecked()) {
            fadeOutAndHideOtherProperties();
        } else {
            fadeInAndShowOtherProperties();
        }

        return true;
    }

    private void fadeOutAndHideOtherProperties() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // The fade does not keep the faded state by itself, so the view is set to GONE when the
        // animation ends, which keeps the container hidden afterwards.
        fadeOutAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                propertiesContainer.setVisibility(View.GONE);
            }
        });

        propertiesContainer.startAnimation(fadeOutAnimation);
    }

    private void fadeInAndShowOtherProperties() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new AnimationListener() {
            // Keeps the container INVISIBLE while fading and makes it VISIBLE only when the fade
            // ends.
            public void onAnimationStart(Animation animation) {
                propertiesContainer.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                propertiesContainer.setVisibility(View.VISIBLE);
            }
        });

        // A GONE container is not laid out and would never start the fade
        propertiesContainer.setVisibility(View.INVISIBLE);
        propertiesContainer.startAnimation(fadeInAnimation);
    }

    /**
     * Used only at startup, where no animation is wanted.
     */
    private void hideOtherProperties() {
        propertiesContainer.setVisibility(View.GONE);
    }

    private void showOtherProperties() {
        propertiesContainer.setVisibility(View.VISIBLE);
    }

    public boolean onRegionButtonClick(View v) {
        showDialog(DIALOG_REGION_ID);
        return true;
    }

    /**
     * The filters are already stored as they change, so going back is all a search needs here.
     */
    public boolean onSearchButtonClick(View v) {
        onBackPressed();
        return true;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GRADE_ID:
                dialog = createGradeSelectorDialog();
                break;
            case DIALOG_ALTITUDE_ID:
                dialog = createAltitudeSelectorDialog();
                break;
            case DIALOG_REGION_ID:
                dialog = createRegionSelectorDialog();
                break;
            case DIALOG_CHARACTER_ID:
                dialog = createCharacterSelectorDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private Dialog createGradeSelectorDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.grade_selector_dialog, null);

        // Both spinners use the same entry list, which is chosen by the grading-system setting, so
        // a position means the same grade in each.
        int gradeEntries = getCurrentGradeEntries();
        final Spinner lowerBoundSpinner = setupGradeSpinner(layout,
                gradeEntries, R.id.grade_selector_dialog_lower_bound_spinner);
        // Stored grade ids are one-based while spinner positions are zero-based; see
        // getArrayPositionFromId.
        lowerBoundSpinner.setSelection(getArrayPositionFromId(spotPreferences.getGradeLowerBoundId()));

        final Spinner upperBoundSpinner = setupGradeSpinner(layout,
                gradeEntries, R.id.grade_selector_dialog_upper_bound_spinner);
        upperBoundSpinner.setSelection(getArrayPositionFromId(spotPreferences.getGradeUpperBoundId()));

        // The two listeners keep lower at or below upper. A correction fires the other spinner's
        // listener, but its check then fails, so the calls stop after one round.
        lowerBoundSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ensureGradeUpperBoundIsStillValid(lowerBoundSpinner, upperBoundSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        upperBoundSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ensureGradeLowerBoundIsStillValid(lowerBoundSpinner, upperBoundSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Button selectAllButton = (Button) layout.findViewById(R.id.grade_selector_dialog_select_all_button);
        selectAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Selects the same full range that initGradeView reports as all grades.
                lowerBoundSpinner.setSelection(getArrayPositionFromId(Grade.GRADE_3_4.getId()), true);
                upperBoundSpinner.setSelection(getArrayPositionFromId(Grade.GRADE_9a.getId()), true);
            }
        });

        builder.setTitle(R.string.grade);
        // Not cancelable, so the OK button is the only way to close the dialog and save the
        // choice.
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The selections are read before the dialog is dismissed, then stored, and only
                // then are the summaries re-rendered from the stored values.
                int selectedLowerGradeId = getIdFromArrayPosition(lowerBoundSpinner.getSelectedItemPosition());
                int selectedUpperGradeId = getIdFromArrayPosition(upperBoundSpinner.getSelectedItemPosition());

                dialog.dismiss();

                spotPreferences.setGradeLowerBoundId(selectedLowerGradeId);
                spotPreferences.setGradeUpperBoundId(selectedUpperGradeId);

                initViewsFromSpotPreferences();
            }
        });

        return builder.create();
    }

    /**
     * The entries argument is a string-array resource id, which createFromResource loads as the
     * spinner's items.
     */
    private Spinner setupGradeSpinner(View layout, int entries, int viewId) {
        Spinner spinner = (Spinner) layout.findViewById(viewId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                entries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return spinner;
    }

    private int getCurrentGradeEntries() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset grading system falls back to "1", which picks the French grade list.
        String gradingSystem = preferences.getString(getResources().getString(R.string.key_prefs_grading_system), "1");

        int currentGradeEntries;

        if ("1".equals(gradingSystem)) {
            currentGradeEntries = R.array.grades_french;
        } else if ("2".equals(gradingSystem)) {
            currentGradeEntries =  R.array.grades_uiaa;
        } else if ("3".equals(gradingSystem)) {
            currentGradeEntries =  R.array.grades_us;
        } else {
            currentGradeEntries = 0;
        }

        return currentGradeEntries;
    }

    /**
     * For example, lower at position 5 and upper at position 3 moves lower to 3, so both spinners
     * show the same grade.
     */
    private void ensureGradeLowerBoundIsStillValid(Spinner lowerBoundSpinner, Spinner upperBoundSpinner) {
        if (lowerBoundSpinner.getSelectedItemPosition() > upperBoundSpinner.getSelectedItemPosition()) {
            lowerBoundSpinner.setSelection(upperBoundSpinner.getSelectedItemPosition(), true);
        }
    }

    private void ensureGradeUpperBoundIsStillValid(Spinner lowerBoundSpinner, Spinner upperBoundSpinner) {
        if (upperBoundSpinner.getSelectedItemPosition() < lowerBoundSpinner.getSelectedItemPosition()) {
            upperBoundSpinner.setSelection(lowerBoundSpinner.getSelectedItemPosition(), true);
        }
    }

    /**
     * Maps a zero-based spinner position to a one-based id, for example position 0 to id 1;
     * getArrayPositionFromId is its inverse.
     */
    private int getIdFromArrayPosition(int position) {
        return position + 1;
    }

    private int getArrayPositionFromId(int id) {
        return id - 1;
    }

    private Dialog createAltitudeSelectorDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.altitude_selector_dialog, null);

        // The lower list holds every altitude, while the upper list starts at ALTITUDE_500.
        final Altitude[] altitudesLowerBoundEntries = Altitude.values();
        final Altitude[] altitudesUpperBoundEntries = {
                Altitude.ALTITUDE_500,
                Altitude.ALTITUDE_1000,
                Altitude.ALTITUDE_1500,
                Altitude.ALTITUDE_2000,
                Altitude.ALTITUDE_2500,
                Altitude.ALTITUDE_ABOVE_2500};

        final Spinner lowerBoundSpinner = setupAltitudeSpinner(layout,
                altitudesLowerBoundEntries, R.id.altitude_selector_dialog_lower_bound_spinner);
        lowerBoundSpinner.setSelection(getArrayPositionFromId(spotPreferences.getAltitudeLowerBoundId()));

        // The upper bound entries start one altitude later than the lower bound entries
        final Spinner upperBoundSpinner = setupAltitudeSpinner(layout,
                altitudesUpperBoundEntries, R.id.altitude_selector_dialog_upper_bound_spinner);
        // Subtracts one more than the lower spinner because of that offset; for example a stored
        // upper id of 3 gives position 3 - 1 - 1 = 1 in the upper list.
        upperBoundSpinner.setSelection(getArrayPositionFromId(spotPreferences.getAltitudeUpperBoundId()) - 1);

        lowerBoundSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ensureAltitudeUpperBoundIsStillValid(lowerBoundSpinner, upperBoundSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        upperBoundSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ensureAltitudeLowerBoundIsStillValid(lowerBoundSpinner, upperBoundSpinner);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Button selectAllButton = (Button) layout.findViewById(R.id.altitude_selector_dialog_select_all_button);
        selectAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Position 0 in the lower list and the last entry in the upper list give the full
                // span that initAltitudeView shows as all altitudes.
                lowerBoundSpinner.setSelection(0, true);
                upperBoundSpinner.setSelection(altitudesUpperBoundEntries.length - 1, true);
            }
        });

        builder.setTitle(R.string.altitude);
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The items are Altitude objects, so their ids are read directly and need no
                // position arithmetic.
                Altitude selectedAltitudeLowerBound = (Altitude) lowerBoundSpinner.getSelectedItem();
                Altitude selectedAltitudeUpperBound = (Altitude) upperBoundSpinner.getSelectedItem();

                dialog.dismiss();

                spotPreferences.setAltitudeLowerBoundId(selectedAltitudeLowerBound.getId());
                spotPreferences.setAltitudeUpperBoundId(selectedAltitudeUpperBound.getId());

                initViewsFromSpotPreferences();
            }
        });

        return builder.create();
    }

    private Spinner setupAltitudeSpinner(View layout, Altitude[] entries, int viewId) {
        Spinner spinner = (Spinner) layout.findViewById(viewId);
        // ArrayAdapter shows each Altitude through its toString.
        ArrayAdapter<Altitude> adapter = new ArrayAdapter<Altitude>(this,
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return spinner;
    }

    private void ensureAltitudeUpperBoundIsStillValid(Spinner lowerBoundSpinner, Spinner upperBoundSpinner) {
        Altitude upperBound = (Altitude) upperBoundSpinner.getSelectedItem();
        Altitude lowerBound = (Altitude) lowerBoundSpinner.getSelectedItem();

        // Compares ids rather than positions, because the same position refers to different
        // altitudes in the two lists.
        if (upperBound.getId() < lowerBound.getId()) {
            // Moves upper to the entry for the lower bound's altitude, one position earlier
            // because the upper list starts one altitude later; for example, lower at position 4
            // sets upper to position 3.
            upperBoundSpinner.setSelection(lowerBoundSpinner.getSelectedItemPosition() - 1, true);
        }
    }

    private void ensureAltitudeLowerBoundIsStillValid(Spinner lowerBoundSpinner, Spinner upperBoundSpinner) {
        Altitude lowerBound = (Altitude) lowerBoundSpinner.getSelectedItem();
        Altitude upperBound = (Altitude) upperBoundSpinner.getSelectedItem();

        if (lowerBound.getId() > upperBound.getId()) {
            // The reverse shift: upper at position 2 moves lower to position 3, which refers to
            // the same altitude in the longer lower list.
            lowerBoundSpinner.setSelection(upperBoundSpinner.getSelectedItemPosition() + 1, true);
        }
    }

    private Dialog createRegionSelectorDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.region_selector_dialog, null);

        final ImageView regionImage = (ImageView) layout.findViewById(R.id.region_layers);
        // Layer indexes match region ids, so a region's layer is found through region.getId().
        final LayerDrawable regionLayers = (LayerDrawable) regionImage.getDrawable();

        // Shows included regions fully and hides excluded ones, so the map matches the stored
        // state when the dialog opens.
        for (Region region : Region.values()) {
            if (spotPreferences.isExcludedRegion(region)) {
                regionLayers.getDrawable(region.getId()).setAlpha(TRANSPARENT);
            } else {
                regionLayers.getDrawable(region.getId()).setAlpha(OPAQUE);
            }
        }

        // Hidden layer whose pixel colors identify the touched region
        Drawable regionColorCodes = regionLayers.getDrawable(8);
        // Made fully transparent so it is never seen, though its bitmap pixels can still be read.
        regionColorCodes.setAlpha(TRANSPARENT);

        BitmapDrawable regionColorCodeDrawable = (BitmapDrawable)regionColorCodes;
        regionColorCodeDrawable.getBitmap();
        // Pixels are read from this copy of the colour-code bitmap.
        final Bitmap regionColorCodeBitmap = Bitmap.createBitmap(regionColorCodeDrawable.getBitmap());

        regionImage.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-down event toggles a region, so one touch changes it once even
                // if the finger moves.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // Touch coordinates are used directly as bitmap pixel coordinates.
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());

                try {
                    int color = regionColorCodeBitmap.getPixel(x, y);
                    // For example, an opaque pure red pixel, 0xFFFF0000, becomes "ffff0000", which
                    // is then matched against the regions' colour codes.
                    String hexColorCode = Integer.toHexString(color);
                    Region targetRegion = Region.getRegionByHexColorCode(hexColorCode);

                    boolean newRegionExcludeState;
                    if (spotPreferences.isExcludedRegion(targetRegion)) {
                        newRegionExcludeState = false;
                    } else {
                        newRegionExcludeState = true;
                    }

                    // Stored at once, not on OK; the OK button only re-renders the summaries.
                    spotPreferences.setExcludeRegion(targetRegion, newRegionExcludeState);

                    if (newRegionExcludeState) {
                        regionLayers.getDrawable(targetRegion.getId()).setAlpha(TRANSPARENT);
                    } else {
                        regionLayers.getDrawable(targetRegion.getId()).setAlpha(OPAQUE);
                    }

                    // The layer alpha changed without the view knowing, so it must be redrawn.
                    regionImage.invalidate();
                    return true;
                } catch (Exception ex) {}

                return false;
            }});

        Button selectAllButton = (Button) layout.findViewById(R.id.region_selector_dialog_select_all_button);
        Button selectNoneButton = (Button) layout.findViewById(R.id.region_selector_dialog_select_none_button);

        selectAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                for (Region region : Region.values()) {
                    // Includes every region and shows each layer, storing the change at once as a
                    // single touch does.
                    spotPreferences.setExcludeRegion(region, false);
                    regionLayers.getDrawable(region.getId()).setAlpha(OPAQUE);
                }

                regionImage.invalidate();
            }
        });

        selectNoneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                for (Region region : Region.values()) {
                    spotPreferences.setExcludeRegion(region, true);
                    regionLayers.getDrawable(region.getId()).setAlpha(TRANSPARENT);
                }

                regionImage.invalidate();
            }
        });

        builder.setTitle(R.string.region);
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Region changes were already stored by each touch, so OK only closes the dialog
                // and refreshes the summaries.
                dialog.dismiss();

                initViewsFromSpotPreferences();
            }
        });

        return builder.create();
    }

    private Dialog createCharacterSelectorDialog() {
        Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.character_selector_dialog, null);

        final CheckBox characterSportCheckbox = (CheckBox) layout.findViewById(R.id.cb_character_sport);
        final CheckBox characterAlpineSportCheckbox = (CheckBox) layout.findViewById(R.id.cb_character_alpine_sport);
        final CheckBox characterAdventureCheckbox = (CheckBox) layout.findViewById(R.id.cb_character_adventure);

        // These checkboxes live in the dialog and are stored only when OK is pressed.
        characterSportCheckbox.setChecked(spotPreferences.isCharacterSport());
        characterAlpineSportCheckbox.setChecked(spotPreferences.isCharacterAlpineSport());
        characterAdventureCheckbox.setChecked(spotPreferences.isCharacterAdventure());

        builder.setTitle(R.string.character);
        builder.setCancelable(false);
        builder.setView(layout);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean isCharacterSportChecked = characterSportCheckbox.isChecked();
                boolean isCharacterAlpineSportChecked = characterAlpineSportCheckbox.isChecked();
                boolean isCharacterAdventureChecked = characterAdventureCheckbox.isChecked();

                dialog.dismiss();

                spotPreferences.setCharacterSport(isCharacterSportChecked);
                spotPreferences.setCharacterAlpineSport(isCharacterAlpineSportChecked);
                spotPreferences.setCharacterAdventure(isCharacterAdventureChecked);

                initViewsFromSpotPreferences();
            }
        });

        return builder.create();
    }

    /**
     * findViewById also searches the view's children, so a click on a row containing the checkbox
     * finds it and toggles it; a click on the checkbox itself has already toggled it.
     */
    public boolean onCharacterSportButtonClick(View v) {
        if (v.getId() != R.id.cb_character_sport) {
            CheckBox characterSportCheckbox = (CheckBox) v.findViewById(R.id.cb_character_sport);
            characterSportCheckbox.setChecked(!characterSportCheckbox.isChecked());
        }

        return true;
    }

    public boolean onCharacterAlpineSportButtonClick(View v) {
        if (v.getId() != R.id.cb_character_alpine_sport) {
            CheckBox characterAlpineSportCheckbox = (CheckBox) v.findViewById(R.id.cb_character_alpine_sport);
            characterAlpineSportCheckbox.setChecked(!characterAlpineSportCheckbox.isChecked());
        }

        return true;
    }

    public boolean onCharacterAdventureButtonClick(View v) {
        if (v.getId() != R.id.cb_character_adventure) {
            CheckBox characterAdventureCheckbox = (CheckBox) v.findViewById(R.id.cb_character_adventure);
            characterAdventureCheckbox.setChecked(!characterAdventureCheckbox.isChecked());
        }

        return true;
    }

    /**
     * Action bar button handlers.
     * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here; any other item goes to the superclass.
        boolean processed = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            // Goes to the parent activity declared for this one, in the same task.
            NavUtils.navigateUpFromSameTask(this);

            processed = true;
            break;
        }

        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }
}
