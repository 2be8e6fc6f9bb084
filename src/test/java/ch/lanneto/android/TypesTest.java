/*
 * Checks the type lookups, grade labels by grading system, the weather-code icons and the route
 * bar's width scale against fixed values.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;
import android.view.View;

import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;
import ch.lanneto.android.types.Rock;
import ch.lanneto.android.ui.widgets.RouteView;
import ch.lanneto.android.util.WeatherUtil;

import org.junit.Test;

public class TypesTest extends AppTest {

    /**
     * fail() throws an AssertionError, which is an Error and escapes this catch, so the test fails
     * when the lookup returns; any RuntimeException counts as the expected refusal.
     */
    private static void assertThrows(Runnable lookup) {
        try {
            lookup.run();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void lookupsByIdAndColourCodeAndTheirUnknownIds() {
        assertEquals(Grade.GRADE_7b, Grade.getGradeById(9));
        assertEquals(Altitude.ALTITUDE_ABOVE_2500, Altitude.getAltitudeById(7));
        assertEquals(Region.TESSIN, Region.getRegionById(6));
        assertEquals(Rock.TUFF, Rock.getRockById(5));
        assertEquals(Region.BASEL, Region.getRegionByHexColorCode("ffff00ff"));
        // The colour code is matched in mixed case too, as ff00FF00 shows.
        assertEquals(Region.GRAUBUENDEN, Region.getRegionByHexColorCode("ff00FF00"));
        // Ids outside each set throw instead of giving null.
        assertThrows(() -> Grade.getGradeById(15));
        assertThrows(() -> Altitude.getAltitudeById(0));
        assertThrows(() -> Region.getRegionById(8));
        assertThrows(() -> Rock.getRockById(6));
        assertThrows(() -> Region.getRegionByHexColorCode("ff123456"));
    }

    @Test
    public void gradeLabelsFollowTheGradingSystem() {
        String key = app.getString(R.string.key_prefs_grading_system);
        assertEquals("6a", Grade.GRADE_6a.getLabel(app));
        // The preference is a string and is committed at once, so the next getLabel sees it: 2
        // gives the UIAA VI+, 3 the YDS 5.10a, and 4 names no system and throws.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "2").commit();
        assertEquals("VI+", Grade.GRADE_6a.getLabel(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "3").commit();
        assertEquals("5.10a", Grade.GRADE_6a.getLabel(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "4").commit();
        assertThrows(() -> Grade.GRADE_6a.getLabel(app));
    }

    @Test
    public void weatherCodesMapToIconsAndAnUnknownCodeIsRefused() {
        assertEquals(R.drawable.weather_na, WeatherUtil.getWeatherImageResourceForCode(WeatherUtil.WEATHER_NOT_AVAILABLE_CODE));
        assertEquals(R.drawable.weather_cloud_sun, WeatherUtil.getWeatherImageResourceForCode(122));
        assertThrows(() -> WeatherUtil.getWeatherImageResourceForCode(0));
    }

    @Test
    public void routeBarsScaleWithTheLargestGrade() {
        // Each pair is a maximum of routes per grade and the pixels per route it yields; the bar
        // set by setRoutes(3, 2, true) is expected 5 routes wide, so maximum 70 gives 5 × 2 = 10
        // px and maximum 9 gives 70 px, and 50/49 and 30/29 mark where the scale steps.
        int[][] maximaAndPixelsPerRoute = {{70, 2}, {50, 3}, {49, 4}, {30, 5}, {29, 6}, {10, 8}, {9, 14}, {4, 20}};
        for (int[] scale : maximaAndPixelsPerRoute) {
            RouteView bar = new RouteView(app);
            bar.setMaxNumberOfRoutesPerGrade(scale[0]);
            bar.setRoutes(3, 2, true);
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals("maximum " + scale[0], 5 * scale[1], bar.getMeasuredWidth());
        }
    }
}
