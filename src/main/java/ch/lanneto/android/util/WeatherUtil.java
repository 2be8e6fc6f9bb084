/*
 * Maps numeric weather condition codes to weather drawable resource ids through one switch. Many
 * codes share a drawable, and 999 is this app's own code for no available data. Any code that is
 * not listed throws, so callers must pass only listed codes or WEATHER_NOT_AVAILABLE_CODE.
 */
package ch.lanneto.android.util;

import ch.lanneto.android.R;

public class WeatherUtil {

	/**
	 * Must match the 999 case below; SpotCursorAdapter passes it when a spot has no weather row.
	 */
	public static final int WEATHER_NOT_AVAILABLE_CODE = 999;

	public static int getWeatherImageResourceForCode(int weatherCode) {
		int resourceId;
		// Each case only picks a drawable, for example 116 and 122 both give weather_cloud_sun.
		switch (weatherCode) {
		case 999:
			resourceId = R.drawable.weather_na;
			break;
		case 113:
			resourceId = R.drawable.weather_sun;
			break;
		case 116:
			resourceId = R.drawable.weather_cloud_sun;
			break;
		case 119:
			resourceId = R.drawable.weather_cloud;
			break;
		case 122:
			resourceId = R.drawable.weather_cloud_sun;
			break;
		case 143:
			resourceId = R.drawable.weather_cloud_fog;
			break;
		case 176:
			resourceId = R.drawable.weather_cloud_rain_sun;
			break;
		case 179:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 182:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 185:
			resourceId = R.drawable.weather_cloud_drizzle_sun;
			break;
		case 200:
			resourceId = R.drawable.weather_cloud_lightning;
			break;
		// 227 and 230 share weather_cloud_snow, just as 248 and 260 below share weather_cloud_fog.
		case 227:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 230:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 248:
			resourceId = R.drawable.weather_cloud_fog;
			break;
		case 260:
			resourceId = R.drawable.weather_cloud_fog;
			break;
		case 263:
			resourceId = R.drawable.weather_cloud_drizzle_sun;
			break;
		case 266:
			resourceId = R.drawable.weather_cloud_drizzle_sun;
			break;
		case 281:
			resourceId = R.drawable.weather_cloud_drizzle;
			break;
		case 284:
			resourceId = R.drawable.weather_cloud_drizzle;
			break;
		// Codes 293, 296, 311 and 353 all give weather_cloud_rain_sun, while 299 to 308 give
		// weather_cloud_rain.
		case 293:
			resourceId = R.drawable.weather_cloud_rain_sun;
			break;
		case 296:
			resourceId = R.drawable.weather_cloud_rain_sun;
			break;
		case 299:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 302:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 305:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 308:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 311:
			resourceId = R.drawable.weather_cloud_rain_sun;
			break;
		case 314:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 317:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 320:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 323:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 326:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 329:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 332:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 335:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 338:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		// Two hail drawables exist: 350 and 377 give weather_cloud_hail, and 374 gives
		// weather_cloud_hail_sun.
		case 350:
			resourceId = R.drawable.weather_cloud_hail;
			break;
		case 353:
			resourceId = R.drawable.weather_cloud_rain_sun;
			break;
		case 356:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 359:
			resourceId = R.drawable.weather_cloud_rain;
			break;
		case 362:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 365:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 368:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 371:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		case 374:
			resourceId = R.drawable.weather_cloud_hail_sun;
			break;
		case 377:
			resourceId = R.drawable.weather_cloud_hail;
			break;
		// 386 gives the lightning drawable with sun, while 200 and 389 give
		// weather_cloud_lightning.
		case 386:
			resourceId = R.drawable.weather_cloud_lightning_sun;
			break;
		case 389:
			resourceId = R.drawable.weather_cloud_lightning;
			break;
		case 392:
			resourceId = R.drawable.weather_cloud_snow_sun;
			break;
		case 395:
			resourceId = R.drawable.weather_cloud_snow;
			break;
		default:
			// Any code not listed above, such as 0 or 125, ends here and throws, carrying the code
			// in the message.
			throw new RuntimeException("No weather condition found for code=" + weatherCode);
		}
		return resourceId;
	}
}
