/*
 * Keeps one process-wide in-memory cache of SpotWeather objects keyed by spot id, plus one
 * timestamp that callers set separately. Every accessor is synchronized on the single shared
 * instance, so threads see one consistent map.
 */
package ch.lanneto.android.data;

import ch.lanneto.android.types.SpotWeather;

import java.util.Date;
import java.util.HashMap;

public class WeatherHelper {
	private static final String TAG = WeatherHelper.class.getSimpleName();
	
	private static final WeatherHelper INSTANCE = new WeatherHelper();
	private Date timestamp;
	private HashMap<Long, SpotWeather> spotWeatherContainer;
	
	private WeatherHelper() {
		spotWeatherContainer = new HashMap<Long, SpotWeather>();
	}
	
	public static synchronized WeatherHelper getInstance() {
		return INSTANCE;
	}
	
	public synchronized boolean hasSpotWeather() {
		return !spotWeatherContainer.isEmpty();
	}
	
	public synchronized boolean hasSpotWeatherForId(long spotId) {
		return spotWeatherContainer.containsKey(spotId);
	}
	
	/**
	 * Returns null for an id that was never stored.
	 */
	public synchronized SpotWeather getSpotWeatherForId(long spotId) {
		return spotWeatherContainer.get(spotId);
	}
	
	/**
	 * Keyed by the object's own spot id, so a later update for the same spot replaces the earlier
	 * entry; the timestamp is left unchanged.
	 */
	public synchronized void updateWeatherData(SpotWeather spotWeather) {
		spotWeatherContainer.put(spotWeather.getSpotId(), spotWeather);
	}
	
	public synchronized Date getTimestamp() {
		return timestamp;
	}
	
	public synchronized void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
