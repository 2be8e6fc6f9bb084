/*
 * Collects SQL WHERE criteria for querying spots, wrapping each in parentheses, joining them with
 * AND, and keeping their placeholder arguments in the same order as the '?' marks.
 * initFromSpotPreferences reads the spot filter preferences and calls one handler per filter, each
 * of which appends a clause only when its filter narrows the result; when favorites-only is set,
 * every other filter is ignored. getSelection and getSelectionArgs are read together afterwards
 * and must stay in step for the placeholders to line up.
 */
package ch.lanneto.android.database;

import android.content.Context;
import android.text.TextUtils;

import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;

import java.util.ArrayList;
import java.util.List;

public class SpotSelectionBuilder {
    private final static String TAG = SpotSelectionBuilder.class.getSimpleName();

    public SpotSelectionBuilder() {
    }

    /**
     * The text and the list grow together: the n-th '?' in the text binds to the n-th entry of the
     * list.
     */
    private StringBuilder selection = new StringBuilder();
    private ArrayList<String> selectionArgs = new ArrayList<String>();

    /**
     * Example: append("altitude>=?", "500") then append("rain_free=?", "1") gives "(altitude>=?)
     * AND (rain_free=?)" with arguments ["500", "1"]; arguments with a null or empty criterion are
     * refused, since they would have no placeholder.
     */
    public void append(String criterion, String...criterionArgs) {
        if (TextUtils.isEmpty(criterion) && criterionArgs != null && criterionArgs.length > 0) {
            throw new IllegalArgumentException("Valid criterion required when including arguments");
        }

        if (selection.length() > 0) {
            selection.append(" AND ");
        }

        // The parentheses keep an OR inside a criterion, such as the character clause, from mixing
        // with the surrounding ANDs.
        selection.append("(").append(criterion).append(")");


        if (criterionArgs != null) {
            for (String arg : criterionArgs) {
                selectionArgs.add(arg);
            }
        }
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        // Returns a new array on each call; with no criteria appended it is empty.
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    /**
     * The handlers run in a fixed order, which also fixes the order of the clauses and of their
     * arguments.
     */
    public static synchronized SpotSelectionBuilder initFromSpotPreferences(Context context) {
        SpotSelectionBuilder result = new SpotSelectionBuilder();
        SpotPreferences spotPreferences = SpotPreferences.getInstance(context);

        // Favorites-only overrides every other filter, so only the favorite clause is added.
        if(spotPreferences.isFavoritesOnly()) {
            result.handleFavoritesOnlyCriterion(spotPreferences);
        }
        else {
            result.handleKidsFriendlyCriterion(spotPreferences);
            result.handleRainFreeCriterion(spotPreferences);
            result.handleAltitudeCriterion(spotPreferences);
            result.handleGradeCriterion(spotPreferences);
            result.handleOnlineTopoOnlyCriterion(spotPreferences);
            result.handleRegionCriterion(spotPreferences);
            result.handleCharacterCriterion(spotPreferences);
        }

        return result;
    }

    private void handleGradeCriterion(SpotPreferences spotPreferences) {
        // GRADE_3_4 and GRADE_9a act as open ends: a bound set to either adds no clause, so with
        // both at the ends no grade filter is applied at all.
        Grade gradeLowerBound = Grade.getGradeById(spotPreferences.getGradeLowerBoundId());
        Grade gradeUpperBound = Grade.getGradeById(spotPreferences.getGradeUpperBoundId());

        if(!gradeLowerBound.equals(Grade.GRADE_3_4)) {
            String whereClause = "grade_id>=?";
            String[] whereArguments = {String.valueOf(gradeLowerBound.getId())};

            this.append(whereClause, whereArguments);
        }

        if(!gradeUpperBound.equals(Grade.GRADE_9a)) {
            String whereClause = "grade_id<=?";
            String[] whereArguments = {String.valueOf(gradeUpperBound.getId())};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleAltitudeCriterion(SpotPreferences spotPreferences) {
        // Bounds compare against the altitude value, not its id; ALTITUDE_0 and
        // ALTITUDE_ABOVE_2500 leave that side unbounded.
        Altitude altitudeLowerBound = Altitude.getAltitudeById(spotPreferences.getAltitudeLowerBoundId());
        Altitude altitudeUpperBound = Altitude.getAltitudeById(spotPreferences.getAltitudeUpperBoundId());

        if(!altitudeLowerBound.equals(Altitude.ALTITUDE_0)) {
            String whereClause = "altitude>=?";
            String[] whereArguments = {String.valueOf(altitudeLowerBound.getValue())};

            this.append(whereClause, whereArguments);
        }

        if(!altitudeUpperBound.equals(Altitude.ALTITUDE_ABOVE_2500)) {
            String whereClause = "altitude<=?";
            String[] whereArguments = {String.valueOf(altitudeUpperBound.getValue())};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleRainFreeCriterion(SpotPreferences spotPreferences) {
        // An unset preference adds no clause, so spots with either value remain; only a set one
        // narrows the result.
        if(spotPreferences.isRainFree()) {
            String whereClause = "rain_free=?";
            String[] whereArguments = {"1"};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleKidsFriendlyCriterion(SpotPreferences spotPreferences) {
        if(spotPreferences.isKidsFriendly()) {
            String whereClause = "kids_friendly=?";
            String[] whereArguments = {"1"};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleFavoritesOnlyCriterion(SpotPreferences spotPreferences) {
        if(spotPreferences.isFavoritesOnly()) {
            String whereClause = "favorite=?";
            String[] whereArguments = {"1"};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleOnlineTopoOnlyCriterion(SpotPreferences spotPreferences) {
        if(spotPreferences.isOnlineTopoOnly()) {
            String whereClause = "online_topo_available=?";
            String[] whereArguments = {"1"};

            this.append(whereClause, whereArguments);
        }
    }

    private void handleRegionCriterion(SpotPreferences spotPreferences) {
        // Each excluded region adds its own "region!=?" clause, and the AND join removes every
        // excluded region; with none excluded no clause is added.
        for(Region region : Region.values()) {
            if(spotPreferences.isExcludedRegion(region)) {
                String whereClause = "region!=?";
                String[] whereArguments = {String.valueOf(region.getId())};
                this.append(whereClause, whereArguments);
            }
        }
    }

    /**
     * Selected characters are ORed, so a spot matches if it has any of them; sport and adventure
     * selected gives "(characterSport=1 OR characterAdventure=1)".
     */
    private void handleCharacterCriterion(SpotPreferences spotPreferences) {
        List<String> selectedCharacters = new ArrayList<String>();
        boolean atLeastOneCharacterSelected = false;

        if(spotPreferences.isCharacterSport()) {
            selectedCharacters.add("characterSport=1");
            atLeastOneCharacterSelected = true;
        }

        if(spotPreferences.isCharacterAlpineSport()) {
            selectedCharacters.add("characterAlpineSport=1");
            atLeastOneCharacterSelected = true;
        }

        if(spotPreferences.isCharacterAdventure()) {
            selectedCharacters.add("characterAdventure=1");
            atLeastOneCharacterSelected = true;
        }

        if(atLeastOneCharacterSelected) {
            String whereClause = TextUtils.join(" OR ", selectedCharacters);
            // The values are written into the clause text, so the criterion passes no arguments.
            String[] whereArguments = {};
            this.append(whereClause, whereArguments);
        }
        else {
            // no character selected: only spots that have none of the characters
            selectedCharacters.add("characterSport=0");
            selectedCharacters.add("characterAlpineSport=0");
            selectedCharacters.add("characterAdventure=0");

            String whereClause = TextUtils.join(" AND ", selectedCharacters);
            String[] whereArguments = {};
            this.append(whereClause, whereArguments);
        }
    }
}
