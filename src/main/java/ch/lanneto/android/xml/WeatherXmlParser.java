/*
 * Parses weather XML from a Reader into one SpotWeather per m element, plus an update timestamp
 * from the spotMeteoInfos element. parseAllData walks the pull-parser events. An m start tag is
 * built through handleWeather, which combines handleCurrentCondition with four handleForecast
 * calls, and the result is kept at the matching end tag. The timestamp is written straight to its
 * field during the walk, so it can change even when the parse later fails. Any parse error, or a
 * document that yields no weather entries, throws a RuntimeException and leaves the stored weather
 * list as it was.
 */
package ch.lanneto.android.xml;

import android.util.Xml;

import ch.lanneto.android.types.CurrentWeather;
import ch.lanneto.android.types.SpotWeather;
import ch.lanneto.android.types.WeatherForecast;

import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WeatherXmlParser {

    private static final String TAG = WeatherXmlParser.class.getSimpleName();

    private final String NAMESPACE = null;

    /**
     * Starts as an empty list, so getWeatherData returns a non-null list even before any parse.
     */
    private List<SpotWeather> weatherData = new ArrayList<SpotWeather>();
    /**
     * Stays null until a spotMeteoInfos element has been parsed; hasTimestamp tests this.
     */
    private Date weatherTimestamp;

    private final String SPOT_METEO_INFO_TAG = "spotMeteoInfos";
    private final String METEO_TAG = "m";

    public void parseAllData(Reader xmlReader) {
        List<SpotWeather> spotWeatherData = new ArrayList<SpotWeather>();

        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(xmlReader);
            int eventType = xmlParser.getEventType();
            SpotWeather currentSpotWeather = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagname = xmlParser.getName();
                        if (tagname.equalsIgnoreCase(METEO_TAG)) {
                            // handleWeather returns null for malformed attributes, so the end-tag
                            // null check drops that spot.
                            currentSpotWeather = handleWeather(xmlParser);
                        } else if (tagname.equalsIgnoreCase(SPOT_METEO_INFO_TAG)) {
                            handleMeteoMetaInfo(xmlParser);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagname = xmlParser.getName();
                        if (tagname.equalsIgnoreCase(METEO_TAG) && currentSpotWeather != null) {
                            spotWeatherData.add(currentSpotWeather);
                            currentSpotWeather = null;
                        }
                        break;

                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception while parsing weather XML file: " + e.getMessage(), e);
        }

        // The list is also empty when every m element was malformed and skipped.
        if (spotWeatherData.isEmpty()) {
            throw new RuntimeException("Empty response from server");
        }

        weatherData = spotWeatherData;
    }

    public List<SpotWeather> getWeatherData() {
        return weatherData;
    }

    public Date getTimestamp() {
        return weatherTimestamp;
    }

    public boolean hasTimestamp() {
        return weatherTimestamp != null;
    }

    private void handleMeteoMetaInfo(XmlPullParser parser) {
        String parsedDate = parser.getAttributeValue(NAMESPACE, "updateDate");
        String parsedTime = parser.getAttributeValue(NAMESPACE, "updateTime");

        // Append date and time
        StringBuilder date = new StringBuilder();
        // Keeps only the first ten characters, the yyyy-MM-dd part; a shorter value throws, and
        // parseAllData wraps that exception. The time part always comes from updateTime.
        date.append(parsedDate.substring(0, 10));
        date.append(" ");
        date.append(parsedTime);

        // updateTime must match HH:mm:ss.SSSZ, for example "14:05:09.000+0100", where Z is a
        // numeric zone offset.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSZ");
        Calendar weatherDateAndTime = Calendar.getInstance();
        try {
            weatherDateAndTime.setTime(formatter.parse(date.toString()));
        } catch (ParseException e) {
            // parseAllData wraps this exception a second time.
            throw new RuntimeException("Exception while parsing weather update timestamp", e);
        }
        weatherTimestamp = weatherDateAndTime.getTime();
    }

    private SpotWeather handleWeather(XmlPullParser parser) {
        SpotWeather spotWeather = new SpotWeather();

        try {
            // A missing or non-numeric spotRef throws NumberFormatException, which the catch below
            // turns into a skipped spot.
            spotWeather.setSpotId(Long.valueOf(parser.getAttributeValue(NAMESPACE, "spotRef")));
            spotWeather.setCurrentWeather(handleCurrentCondition(parser));

            List<WeatherForecast> forecastList = new ArrayList<WeatherForecast>();
            // The forecast list is always in day order d0 to d3, so list index n holds the values
            // prefixed with "dn".
            forecastList.add(handleForecast(parser, "d0"));
            forecastList.add(handleForecast(parser, "d1"));
            forecastList.add(handleForecast(parser, "d2"));
            forecastList.add(handleForecast(parser, "d3"));
            spotWeather.setForcast(forecastList);
        } catch (Exception e) {
            // Missing or malformed attributes: the spot weather is skipped
            spotWeather = null;
        }

        return spotWeather;
    }

    private CurrentWeather handleCurrentCondition(XmlPullParser parser) {
        CurrentWeather currentWeather = new CurrentWeather();
        // Byte.valueOf rejects values outside -128..127, so a c.wSpeed of "130" throws and the
        // whole spot is skipped.
        currentWeather.setWeatherCode(Short.valueOf(parser.getAttributeValue(NAMESPACE, "c.code")));
        currentWeather.setCloudCover(Byte.valueOf(parser.getAttributeValue(NAMESPACE, "c.cloudCover")));
        currentWeather.setTemperature(Byte.valueOf(parser.getAttributeValue(NAMESPACE, "c.temp")));
        currentWeather.setPrecipitation(Float.valueOf(parser.getAttributeValue(NAMESPACE, "c.precipMm")));
        currentWeather.setWindDirectionCode(parser.getAttributeValue(NAMESPACE, "c.wDir"));
        currentWeather.setWindDirectionDegree(Short.valueOf(parser.getAttributeValue(NAMESPACE, "c.wDirDeg")));
        currentWeather.setWindSpeed(Byte.valueOf(parser.getAttributeValue(NAMESPACE, "c.wSpeed")));
        currentWeather.setObservationTime(parser.getAttributeValue(NAMESPACE, "c.observation.time"));
        // The sunrise and sunset attributes have no "c." prefix. They are stored as raw strings,
        // and stay null when missing.
        currentWeather.setSunriseTime(parser.getAttributeValue(NAMESPACE, "rise"));
        currentWeather.setSunsetTime(parser.getAttributeValue(NAMESPACE, "set"));
        return currentWeather;
    }

    private WeatherForecast handleForecast(XmlPullParser parser, String tagPefix) {
        WeatherForecast forecast = new WeatherForecast();
        // Attribute names are built as prefix, dot and field, so the prefix "d2" reads "d2.code",
        // "d2.tMin" and so on.
        forecast.setWeatherCode(Short.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "code")));
        forecast.setPrecipitation(Float.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "precipMm")));
        forecast.setTemperatureMin(Byte.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "tMin")));
        forecast.setTemperatureMax(Byte.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "tMax")));
        forecast.setWindDirectionCode(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "wDir"));
        forecast.setWindDirectionDegree(Short.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "wDirDeg")));
        forecast.setWindSpeed(Byte.valueOf(parser.getAttributeValue(NAMESPACE, tagPefix + "." + "wSpeed")));
        return forecast;
    }

}
