/*
 * Plain holder for one city card: the current temparature, description and image, the city's name,
 * country code and citycountryCode, plus its list of NewWeatherModel days. Each setter stores its
 * value as given and each getter returns it unchanged, with nothing derived between them.
 */
package au.com.pelnovan.WeatherModel;

import java.util.List;

/**
 * The card of one saved city: its current weather and the list of its forecast days.
 */
public class WeatherForecastModel {

    private String temparature;
    private String weatherDesc;
    private String weatherImg;
    /**
     * Kept by reference, not copied: changes the caller makes to the list after setWeatherList
     * show through getWeatherList.
     */
    private List<NewWeatherModel> weatherList;
    private String cityName;
    private String countryCode;
    private String citycountryCode;

    public String getTemparature() {
        return temparature;
    }

    public void setTemparature(String temparature) {
        this.temparature = temparature;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public String getWeatherImg() {
        return weatherImg;
    }

    public void setWeatherImg(String weatherImg) {
        this.weatherImg = weatherImg;
    }

    public List<NewWeatherModel> getWeatherList() {
        return weatherList;
    }

    public void setWeatherList(List<NewWeatherModel> weatherList) {
        this.weatherList = weatherList;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCitycountryCode() {
        return citycountryCode;
    }

    public void setCitycountryCode(String citycountryCode) {
        this.citycountryCode = citycountryCode;
    }
}
