/*
 * Groups one spot's current weather and its list of forecasts under the spot id, as plain mutable
 * fields with getters and setters. toString prints all three, relying on each part's own toString.
 */
package ch.lanneto.android.types;

import java.util.List;

public class SpotWeather {

    private long spotId;
    private CurrentWeather currentWeather;
    /**
     * The setter stores the caller's list reference, so later changes made through that reference
     * show here too; null until set.
     */
    private List<WeatherForecast> forcast;

    
    public long getSpotId() {
        return spotId;
    }

    
    public void setSpotId(long spotId) {
        this.spotId = spotId;
    }

    
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    
    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    
    public List<WeatherForecast> getForcast() {
        return forcast;
    }

    
    public void setForcast(List<WeatherForecast> forcast) {
        this.forcast = forcast;
    }

    @Override
    public String toString() {
        return "SpotWeather [spotId=" + spotId + ", currentWeather=" + currentWeather + ", forcast=" + forcast + "]";
    }
    
    
}
