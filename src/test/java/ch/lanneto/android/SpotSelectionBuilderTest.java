/*
 * Checks the SQL selection text and the argument array that SpotSelectionBuilder builds from the
 * stored spot filter preferences. Each filter becomes a parenthesised clause joined with AND, and
 * each ? in it gets its argument at the same position in the array. The character clause carries
 * literal values and adds no argument.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.lanneto.android.database.SpotSelectionBuilder;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;

import org.junit.Test;

public class SpotSelectionBuilderTest extends AppTest {

    private SpotSelectionBuilder selection() {
        return SpotSelectionBuilder.initFromSpotPreferences(app);
    }

    @Test
    public void defaultsSelectSpotsWithACharacterOnly() {
        // With the default preferences all three characters are on, so the only clause ORs them
        // together and there are no arguments.
        assertEquals("(characterSport=1 OR characterAlpineSport=1 OR characterAdventure=1)", selection().getSelection());
        assertEquals(0, selection().getSelectionArgs().length);
    }

    @Test
    public void eachFilterPreferenceAddsItsCriterionInOrder() {
        SpotPreferences preferences = SpotPreferences.getInstance(app);
        preferences.setKidsFriendly(true);
        preferences.setRainFree(true);
        preferences.setAltitudeLowerBoundId(Altitude.ALTITUDE_500.getId());
        preferences.setAltitudeUpperBoundId(Altitude.ALTITUDE_2000.getId());
        preferences.setGradeLowerBoundId(Grade.GRADE_5c.getId());
        preferences.setGradeUpperBoundId(Grade.GRADE_7a.getId());
        preferences.setOnlineTopoOnly(true);
        preferences.setExcludeRegion(Region.GENF, true);
        preferences.setExcludeRegion(Region.WALLIS, true);
        preferences.setCharacterSport(false);

        // Clauses appear in the builder's fixed order, not in the order the setters were called.
        // Each excluded region adds its own region!= clause. The nine placeholders match the nine
        // arguments one for one, and grades and regions are passed by their ids.
        assertEquals("(kids_friendly=?) AND (rain_free=?) AND (altitude>=?) AND (altitude<=?) AND (grade_id>=?)"
                + " AND (grade_id<=?) AND (online_topo_available=?) AND (region!=?) AND (region!=?)"
                + " AND (characterAlpineSport=1 OR characterAdventure=1)", selection().getSelection());
        assertArrayEquals(new String[] {"1", "1", "500", "2000", "4", "8", "1", "2", "7"}, selection().getSelectionArgs());
    }

    @Test
    public void noCharacterSelectsSpotsWithoutAnyAndFavouritesOnlyReplacesTheRest() {
        SpotPreferences preferences = SpotPreferences.getInstance(app);
        preferences.setCharacterSport(false);
        preferences.setCharacterAlpineSport(false);
        preferences.setCharacterAdventure(false);
        // With every character off, the clause selects spots that have none of them, using AND and
        // =0.
        assertEquals("(characterSport=0 AND characterAlpineSport=0 AND characterAdventure=0)", selection().getSelection());

        preferences.setKidsFriendly(true);
        preferences.setFavoritesOnly(true);
        // Favourites only replaces every other criterion, including kids friendly and the
        // character clause, with the single favourite check.
        assertEquals("(favorite=?)", selection().getSelection());
        assertArrayEquals(new String[] {"1"}, selection().getSelectionArgs());
    }

    @Test(expected = IllegalArgumentException.class)
    public void argumentsWithoutACriterionAreRefused() {
        // An empty criterion with an argument is refused, since the argument would have no clause
        // to belong to.
        new SpotSelectionBuilder().append("", "1");
    }
}
