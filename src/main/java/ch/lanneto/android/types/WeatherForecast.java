/*
 * One forecast entry: the shared AbstractWeather fields plus a maximum and a minimum temperature.
 * toString prints every field, reading the inherited protected fields directly.
 */
package ch.lanneto.android.types;

public class WeatherForecast extends AbstractWeather {

    /**
     * Temperatures are bytes, limited to -128 to 127; a wider value must be narrowed by the caller
     * before a setter call.
     */
    private byte temperatureMax;
    private byte temperatureMin;

    public byte getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(byte temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public byte getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(byte temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    @Override
    public String toString() {
        return "WeatherForecast [temperatureMin=" + temperatureMin + ", temperatureMax=" + temperatureMax + ", weatherCode=" + weatherCode + ", description=" + description + ", precipitation="
                + precipitation + ", windSpeed=" + windSpeed + ", windDirectionCode=" + windDirectionCode + ", windDirectionDegree=" + windDirectionDegree + "]";
    }
    
    
}
