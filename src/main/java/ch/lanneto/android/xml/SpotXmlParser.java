/*
 * Reads a compiled Android XML resource of climbing spots and their sources into in-memory lists.
 * parse walks the pull-parser events: a crag start tag builds a Spot from its attributes, and
 * comment and sourceRef tags that follow attach to that current spot. A source start tag builds a
 * Source. Each object is kept only when its matching end tag is reached. After the walk the lists
 * and the id map replace the fields, and a second pass flags spots that reference a source with an
 * online topo URL. getSpots and getSources return null until a parse has completed.
 */
package ch.lanneto.android.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Rock;
import ch.lanneto.android.util.ConversionUtil;
import ch.lanneto.android.xml.types.Route;
import ch.lanneto.android.xml.types.Source;
import ch.lanneto.android.xml.types.Spot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpotXmlParser {

    private static final String TAG = SpotXmlParser.class.getSimpleName();

    /**
     * A null namespace makes every attribute lookup below match the plain attribute name.
     */
    private final String NAMESPACE = null;

    /**
     * Tag names are compared with equalsIgnoreCase in parse, so "CRAG" or "Crag" match as well.
     */
    private final String SPOT_TAG = "crag";
    private final String SOURCE_TAG = "source";
    private final String COMMENT_TAG = "comment";
    private final String SOURCE_REF_TAG = "sourceRef";

    /**
     * Assigned together only at the end of a successful parse; sourcesById is read by the
     * topo-flag pass.
     */
    private List<Spot> spots;
    private List<Source> sources;
    private HashMap<Integer, Source> sourcesById;

    public void parse(Context context, int ressourceId) {
        // Results are built in locals, so a parse that throws leaves the fields from any earlier
        // parse unchanged.
        List<Spot> spots = new ArrayList<Spot>();
        List<Source> sources = new ArrayList<Source>();
        HashMap<Integer, Source> sourcesById = new HashMap<Integer, Source>();

        XmlResourceParser parser = context.getResources().getXml(ressourceId);

        try {
            int eventType = parser.getEventType();
            // Stays null outside a crag element; handleComment and handleSourceRef throw when it
            // is null.
            Spot currentSpot = null;
            Source currentSource = null;
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase(SPOT_TAG)) {
                            // A second crag start before the first one ends replaces the
                            // unfinished spot, which is then never added.
                            currentSpot = handleSpot(parser);
                        } else if (tagName.equalsIgnoreCase(COMMENT_TAG)) {
                            handleComment(parser, currentSpot);
                        } else if (tagName.equalsIgnoreCase(SOURCE_REF_TAG)) {
                            handleSourceRef(parser, currentSpot);
                        } else if (tagName.equalsIgnoreCase(SOURCE_TAG)) {
                            currentSource = handleSource(parser);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // The null check ignores an end tag whose start was not turned into a
                        // spot.
                        if (tagName.equalsIgnoreCase(SPOT_TAG) && currentSpot != null) {
                            spots.add(currentSpot);
                            currentSpot = null;
                        } else if (tagName.equalsIgnoreCase(SOURCE_TAG) && currentSource != null) {
                            sources.add(currentSource);
                            // With duplicate keys both sources stay in the list, but the map keeps
                            // only the last one.
                            sourcesById.put(currentSource.getId(), currentSource);
                            currentSource = null;
                        }
                        break;

                    default:
                        break;
                }
                // After handleComment, nextText has already moved the parser to the comment's end
                // tag, so next() continues after it.
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception while parsing spot XML file", e);
        } finally {
            // The resource parser is closed whether the walk finishes or throws.
            parser.close();
        }
        this.spots = spots;
        this.sources = sources;
        this.sourcesById = sourcesById;

        // Runs after the walk because a source may be declared after the spots that refer to it.
        setOnlineTopoAvailableFlagOnSpots();
    }

    private void setOnlineTopoAvailableFlagOnSpots() {
        for (Spot spot : spots) {
            for (Integer sourceId : spot.getSourceIds()) {
                Source source = sourcesById.get(sourceId);
                String onlineTopoUrl = source.getOnlineTopoUrl();
                // The flag is only ever set to true: a spot referencing sources 3 and 7, where
                // only 7 has a non-empty URL, is flagged.
                if (onlineTopoUrl != null && onlineTopoUrl.length() > 0) {
                    spot.setOnlineTopoAvailable(true);
                }
            }
        }
    }

    public List<Spot> getSpots() {
        return spots;
    }

    public List<Source> getSources() {
        return sources;
    }

    /**
     * Reads the attributes of the current crag start tag. Missing numeric attributes default to
     * -1, except the three character flags, which default to 0. Missing string attributes come
     * back null.
     */
    private Spot handleSpot(XmlResourceParser parser) {
        Spot spot = new Spot();
        spot.setName(parser.getAttributeValue(NAMESPACE, "name"));
        spot.setId(parser.getAttributeIntValue(NAMESPACE, "key", -1));
        spot.setAltitude(parser.getAttributeIntValue(NAMESPACE, "altitude", -1));
        spot.setLatitude(parser.getAttributeFloatValue(NAMESPACE, "latitude", -1));
        spot.setLongitude(parser.getAttributeFloatValue(NAMESPACE, "longitude", -1));
        spot.setApproachTime(parser.getAttributeIntValue(NAMESPACE, "approachTime", -1));
        spot.setExposition(parser.getAttributeValue(NAMESPACE, "exposition"));
        spot.setKidsFriendly(ConversionUtil.getBooleanValueFromInt(parser.getAttributeIntValue(NAMESPACE, "kidsFriendly", -1)));
        spot.setRainFree(ConversionUtil.getBooleanValueFromInt(parser.getAttributeIntValue(NAMESPACE, "rainFree", -1)));
        // The byte cast keeps only the low eight bits, so a rating of 200 would be stored as -56.
        spot.setRating((byte) parser.getAttributeIntValue(NAMESPACE, "rating", -1));
        // parseRock throws for any rock value it does not recognise, which aborts the whole parse.
        spot.setRockId(parseRock(parser));
        spot.setSwissX(parser.getAttributeIntValue(NAMESPACE, "swissX", -1));
        spot.setSwissY(parser.getAttributeIntValue(NAMESPACE, "swissY", -1));
        spot.setRegion((byte) parser.getAttributeIntValue(NAMESPACE, "region", -1));
        spot.setCharacterSport(ConversionUtil.getBooleanValueFromInt(parser.getAttributeIntValue(NAMESPACE, "characterSport", 0)));
        spot.setCharacterAlpineSport(ConversionUtil.getBooleanValueFromInt(parser.getAttributeIntValue(NAMESPACE, "characterAlpineSport", 0)));
        spot.setCharacterAdventure(ConversionUtil.getBooleanValueFromInt(parser.getAttributeIntValue(NAMESPACE, "characterAdventure", 0)));
        // One call per grade. parseRoute returns null for a grade with no counts, and that null is
        // passed to addRoute unchanged.
        spot.addRoute(parseRoute(parser, Grade.GRADE_3_4, "routes_3_4", "routes_3_4m"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_5a, "routes_5a", "routes_5am"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_5b, "routes_5b", "routes_5bm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_5c, "routes_5c", "routes_5cm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_6a, "routes_6a", "routes_6am"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_6b, "routes_6b", "routes_6bm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_6c, "routes_6c", "routes_6cm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_7a, "routes_7a", "routes_7am"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_7b, "routes_7b", "routes_7bm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_7c, "routes_7c", "routes_7cm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_8a, "routes_8a", "routes_8am"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_8b, "routes_8b", "routes_8bm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_8c, "routes_8c", "routes_8cm"));
        spot.addRoute(parseRoute(parser, Grade.GRADE_9a, "routes_9a", "routes_9am"));
        // These fields are not read from the XML, so every parsed spot starts with them reset.
        spot.setFavorite(false); // default value
        spot.setDistance(0);     // default value
        return spot;
    }

    private int parseRock(XmlResourceParser parser) {
        String rockName = parser.getAttributeValue(NAMESPACE, "rock");

        int id;
        // Matching is case-sensitive, unlike the tag names. A missing rock attribute leaves
        // rockName null, and this call then throws.
        if (rockName.equals("artificial")) {
            id = Rock.ARTIFICIAL.getId();
        } else if (rockName.equals("gneiss")) {
            id = Rock.GNEISS.getId();
        } else if (rockName.equals("granite")) {
            id = Rock.GRANITE.getId();
        } else if (rockName.equals("limestone")) {
            id = Rock.LIMESTONE.getId();
        } else if (rockName.equals("tuff")) {
            id = Rock.TUFF.getId();
        } else {
            throw new RuntimeException("Rock found with unknown name:" + rockName);
        }

        return id;
    }

    /**
     * Pairs the single-pitch and multi-pitch counts for one grade. A Route is created when either
     * count is non-zero. Because missing attributes default to -1, routes_6a="12" with no
     * routes_6am gives single 12 and multi -1.
     */
    private Route parseRoute(XmlResourceParser parser, Grade grade, String singlePitchAttributeName, String multiPitchAttributeName) {
        byte singlePitch = parseRouteAttribute(parser, singlePitchAttributeName);
        byte multiPitch = parseRouteAttribute(parser, multiPitchAttributeName);

        Route route = null;
        if (singlePitch != 0 || multiPitch != 0) {
            route = new Route();
            route.setGradeId(grade.getId());
            route.setSinglePitch(singlePitch);
            route.setMultiPitch(multiPitch);
        }
        return route;
    }

    private byte parseRouteAttribute(XmlResourceParser parser, String attributeName) {
        // The count is cast to byte, so values above 127 wrap to negative numbers.
        return (byte) parser.getAttributeIntValue(NAMESPACE, attributeName, -1);
    }

    private void handleComment(XmlResourceParser parser, Spot currentSpot) {
        if (currentSpot == null) {
            throw new RuntimeException("Comment found without corresponding current spot");
        }

        String currentComment;
        try {
            // nextText returns the element's text and leaves the parser on the comment's end tag.
            currentComment = parser.nextText();
            if (!TextUtils.isEmpty(currentComment)) {
                // Remove line breaks
                currentComment = currentComment.replaceAll("\n+", "");
                currentComment = currentComment.replaceAll("\r+", "");
                currentComment = currentComment.replaceAll("\t+", " ");

                currentSpot.setComment(currentComment);
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void handleSourceRef(XmlResourceParser parser, Spot currentSpot) {
        if (currentSpot == null) {
            throw new RuntimeException("Source ref found without corresponding current spot");
        }

        // A sourceRef without a key is recorded as source id 0.
        int sourceKey = parser.getAttributeIntValue(NAMESPACE, "key", 0);
        currentSpot.addSourceId(sourceKey);
    }

    private Source handleSource(XmlResourceParser parser) {
        Source source = new Source();
        source.setId(parser.getAttributeIntValue(NAMESPACE, "key", -1));
        source.setAuthor(parser.getAttributeValue(NAMESPACE, "author"));
        source.setPublisher(parser.getAttributeValue(NAMESPACE, "publisher"));
        source.setTitle(parser.getAttributeValue(NAMESPACE, "title"));
        source.setUrl(parser.getAttributeValue(NAMESPACE, "url"));
        source.setOnlineTopoUrl(parser.getAttributeValue(NAMESPACE, "online-topo-url"));
        // The year is cast to short; a missing year is stored as -1.
        source.setYear((short) (parser.getAttributeIntValue(NAMESPACE, "year", -1)));
        return source;
    }

}
