/*
 * Feeds both XML parsers known input. The bundled spot resource is checked for counts, rock ids,
 * routes, comments, sources and flags. Hand-built weather feeds are checked for which spots
 * survive, their values and the feed timestamp.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Rock;
import ch.lanneto.android.types.SpotWeather;
import ch.lanneto.android.xml.SpotXmlParser;
import ch.lanneto.android.xml.WeatherXmlParser;
import ch.lanneto.android.xml.types.Route;
import ch.lanneto.android.xml.types.Spot;

import org.junit.Test;

import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;

public class ParsersTest extends AppTest {

    /**
     * Finds a parsed spot by id, failing the test if none matches.
     */
    private static Spot spot(SpotXmlParser parser, long id) {
        for (Spot spot : parser.getSpots()) {
            if (spot.getId() == id) {
                return spot;
            }
        }
        throw new AssertionError("no spot " + id);
    }

    @Test
    public void spotParserReadsRocksRoutesCommentsSourcesAndTheOnlineTopoFlag() {
        SpotXmlParser parser = new SpotXmlParser();
        parser.parse(app, R.xml.swisscrags);

        assertEquals(12, parser.getSpots().size());
        assertEquals(6, parser.getSources().size());
        Spot falkenfluh = spot(parser, 1);
        assertEquals(Rock.LIMESTONE.getId(), falkenfluh.getRockId());
        assertEquals(Rock.ARTIFICIAL.getId(), spot(parser, 8).getRockId());
        assertEquals(Rock.TUFF.getId(), spot(parser, 9).getRockId());
        assertEquals(Rock.GRANITE.getId(), spot(parser, 7).getRockId());
        assertEquals(Rock.GNEISS.getId(), spot(parser, 4).getRockId());
        // Only grades with routes make a Route, in grade order.
        assertEquals(5, falkenfluh.getRoutes().size());
        // The lowest grade with routes is 5a, with four single-pitch and no multi-pitch routes.
        Route first = falkenfluh.getRoutes().get(0);
        assertEquals(Grade.GRADE_5a.getId(), first.getGradeId());
        assertEquals(4, first.getSinglePitch());
        assertEquals(0, first.getMultiPitch());
        assertEquals("Short routes on compact limestone.", falkenfluh.getComment());
        // A spot without a comment gets null, not an empty string.
        assertNull(spot(parser, 11).getComment());
        assertEquals(2, falkenfluh.getSourceIds().size());
        assertTrue(falkenfluh.isOnlineTopoAvailable());
        assertFalse(spot(parser, 4).isOnlineTopoAvailable());
        assertTrue(falkenfluh.isKidsFriendly());
        assertTrue(spot(parser, 2).isRainFree());
        assertEquals("http://www.alpine-routes.example/topos/jura.pdf", parser.getSources().get(0).getOnlineTopoUrl());
        // An online topo URL can come through as an empty string rather than null.
        assertEquals("", parser.getSources().get(3).getOnlineTopoUrl());
    }

    /**
     * The header's update time carries a +0100 offset, which the parser must apply.
     */
    private static final String FEED_START = "<meteoData><spotMeteoInfos updateDate=\"2026-12-16T06:00:00\" updateTime=\"06:30:00.000+0100\"/>";

    /**
     * Builds one spot element holding the current conditions, where currentTemp is the value under
     * test, and four forecast days d0 to d3; day n has tMin -n and tMax 5 + n.
     */
    private static String weather(String spotRef, String currentTemp) {
        StringBuilder m = new StringBuilder("<m spotRef=\"" + spotRef + "\" c.code=\"113\" c.cloudCover=\"5\" c.temp=\"" + currentTemp
                + "\" c.precipMm=\"0.2\" c.wDir=\"N\" c.wDirDeg=\"0\" c.wSpeed=\"3\" c.observation.time=\"06:00 AM\" rise=\"07:58\" set=\"16:41\"");
        for (int day = 0; day < 4; day++) {
            m.append(" d" + day + ".code=\"116\" d" + day + ".precipMm=\"1.5\" d" + day + ".tMin=\"-" + day + "\" d" + day
                    + ".tMax=\"" + (5 + day) + "\" d" + day + ".wDir=\"S\" d" + day + ".wDirDeg=\"180\" d" + day + ".wSpeed=\"7\"");
        }
        return m.append("/>").toString();
    }

    @Test
    public void weatherParserReadsTheTimestampAndDropsSpotsWithBadAttributes() {
        WeatherXmlParser parser = new WeatherXmlParser();
        // Spot 3 has a whole-number temperature, spot 5 the decimal "4.5".
        parser.parseAllData(new StringReader(FEED_START + weather("3", "4") + weather("5", "4.5") + "</meteoData>"));

        // Only spot 3 comes through; spot 5 is dropped for its temperature, the only attribute
        // that differs.
        assertEquals(1, parser.getWeatherData().size());
        SpotWeather spot = parser.getWeatherData().get(0);
        assertEquals(3, spot.getSpotId());
        assertEquals(4, spot.getCurrentWeather().getTemperature());
        assertEquals("07:58", spot.getCurrentWeather().getSunriseTime());
        assertEquals(4, spot.getForcast().size());
        // Day 3's maximum is 5 + 3 = 8.
        assertEquals(8, spot.getForcast().get(3).getTemperatureMax());
        Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timestamp.setTime(parser.getTimestamp());
        // 06:30 at +0100 is 05:30 in UTC.
        assertEquals(5, timestamp.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, timestamp.get(Calendar.MINUTE));
    }

    @Test
    public void weatherParserRefusesAnEmptyFeed() {
        try {
            // A header with no spot elements must throw with this exact message.
            new WeatherXmlParser().parseAllData(new StringReader(FEED_START + "</meteoData>"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Empty response from server", e.getMessage());
        }
    }
}
