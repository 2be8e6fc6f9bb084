/*
 * Describes the single-row weather overview query. It is a narrower read than WeatherDetailQuery
 * and returns only the weather codes for now, today and the next two days.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.WeatherContentProvider;

public interface WeatherOverviewQuery {
    /**
     * Columns from the weather table.
     */
    public static final int QUERY_ID = 1;
    public static final Uri CONTENT_URI = Uri.parse("content://" + WeatherContentProvider.getAuthority() + "/weather_overview/#");
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.lanneto.weather_overview";
    public static final String[] PROJECTION = {
    	"_id",
    	"spot_id",
    	"current_code",
    	"today_code",
    	"today_plus_1_code",
    	"today_plus_2_code"
    };
    /**
     * These positions differ from WeatherDetailQuery's for the same columns: current_code is 2
     * here but 3 there. Constants from one query must not be used on the other's cursor.
     */
    public static final int ID = 0;
    public static final int SPOT_ID = 1;
    public static final int CURRENT_CODE = 2;
    public static final int TODAY_CODE = 3;
    public static final int TODAY_PLUS_1_CODE = 4;    
    public static final int TODAY_PLUS_2_CODE = 5;
}
