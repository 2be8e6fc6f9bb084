/*
 * Plain mutable holder for the weather values that current readings and forecasts share, with one
 * getter and setter per field and no checks or conversions. Fields stay at 0, 0.0 or null until a
 * setter runs. WeatherForecast extends it and reads the protected fields directly in its toString.
 */
package ch.lanneto.android.types;

public abstract class AbstractWeather {

    protected short weatherCode;
    protected String description;
    protected float precipitation;
    /**
     * A byte, so the setter only accepts -128 to 127; callers must narrow a wider speed
     * themselves.
     */
    protected byte windSpeed;
    protected String windDirectionCode;
    protected short windDirectionDegree;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public short getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(short weatherCode) {
        this.weatherCode = weatherCode;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
    }

    public byte getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(byte windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirectionCode() {
        return windDirectionCode;
    }

    public void setWindDirectionCode(String windDirectionCode) {
        this.windDirectionCode = windDirectionCode;
    }

    public short getWindDirectionDegree() {
        return windDirectionDegree;
    }

    public void setWindDirectionDegree(short windDirectionDegree) {
        this.windDirectionDegree = windDirectionDegree;
    }
}
