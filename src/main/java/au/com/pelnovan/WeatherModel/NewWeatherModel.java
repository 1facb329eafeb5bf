/*
 * Plain holder for one forecast day, built only of String fields with a setter each. Nothing is
 * parsed, checked or defaulted, so every field stays null until its setter runs. Each getter
 * returns exactly what was stored.
 */
package au.com.pelnovan.WeatherModel;

/**
 * One day of a city's forecast, as read back from the stored WeatherData array.
 */
public class NewWeatherModel {

    private String weatherDate;
    private String weatherDesc;
    private String temparature;
    private String weatherIcon;
    private String countryCode;
    private String cityName;
    /**
     * The city's current icon and temperature are carried on every day object, next to that day's
     * own icon and temparature, so one object holds both.
     */
    private String currentweatherIcon;
    private String currentweatherTemperature;
    private String cityId;

    public String getWeatherDate() {
        return weatherDate;
    }

    public void setWeatherDate(String weatherDate) {
        this.weatherDate = weatherDate;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public String getTemparature() {
        return temparature;
    }

    public void setTemparature(String temparature) {
        this.temparature = temparature;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCurrentweatherIcon() {
        return currentweatherIcon;
    }

    public void setCurrentweatherIcon(String currentweatherIcon) {
        this.currentweatherIcon = currentweatherIcon;
    }

    public String getCurrentweatherTemperature() {
        return currentweatherTemperature;
    }

    public void setCurrentweatherTemperature(String currentweatherTemperature) {
        this.currentweatherTemperature = currentweatherTemperature;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
