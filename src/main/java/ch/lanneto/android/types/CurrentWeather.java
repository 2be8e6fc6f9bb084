/*
 * A mutable bean for one spot's current conditions, filled by the weather parser and read back
 * through getters; the weather code, description, precipitation and wind fields in toString come
 * from AbstractWeather.
 */
package ch.lanneto.android.types;

/**
 * The current conditions of a spot: adds cloud cover and temperature, each a byte limited to -128
 * to 127, and the observation, sunrise and sunset times as given by the feed.
 */
public class CurrentWeather extends AbstractWeather {

    private byte cloudCover;
    /**
     * A byte, so whole degrees from -128 to 127; in ParsersTest a feed value of "4" ends up here
     * as 4.
     */
    private byte temperature;
    private String observationTime;
    /**
     * Kept as the feed's text, e.g. "07:58", with no parsing into a time.
     */
    private String sunriseTime;
    private String sunsetTime;

    public byte getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(byte cloudCover) {
        this.cloudCover = cloudCover;
    }

    public byte getTemperature() {
        return temperature;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    public String getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(String observationTime) {
        this.observationTime = observationTime;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(String sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(String sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    @Override
    public String toString() {
        // Reads the inherited fields directly, so they must stay visible to this subclass.
        return "CurrentWeather [cloudCover=" + cloudCover + ", temperature=" + temperature + ", observationTime=" + observationTime + ", sunriseTime=" + sunriseTime
                + ", sunsetTime=" + sunsetTime + ", weatherCode=" + weatherCode + ", description=" + description + ", precipitation=" + precipitation + ", windSpeed="
                + windSpeed + ", windDirectionCode=" + windDirectionCode + ", windDirectionDegree=" + windDirectionDegree + "]";
    }
}
