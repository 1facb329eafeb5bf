/*
 * Holds one stored forecast row. The String fields start as empty strings rather than null, so
 * their getters return "" for a value that was never set, while weatherJson starts null. The two
 * forms of the forecast are separate fields, and nothing here keeps jsonObject and weatherJson in
 * step.
 */
package au.com.pelnovan.WeatherModel;

import org.json.JSONObject;

/**
 * The stored forecast of one saved city (row of weather_jsondata_table). The forecast is
 * built as a JSON object (weatherJson) and kept in the table as its Base64 text (jsonObject);
 * citycountryFlag is the city's key, "city_country".
 */
public class WeatherJsonModel {

    private String cityName = "";
    private String countryCode = "";
    private String citycountryFlag = "";
    private String cityId = "";
    private String jsonObject = "";
    /**
     * No default, unlike the String fields: getWeatherJson returns null until setWeatherJson has
     * been called.
     */
    private JSONObject weatherJson;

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

    public String getCitycountryFlag() {
        return citycountryFlag;
    }

    public void setCitycountryFlag(String citycountryFlag) {
        this.citycountryFlag = citycountryFlag;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getWeatherJson() {
        return weatherJson;
    }

    public void setWeatherJson(JSONObject weatherJson) {
        this.weatherJson = weatherJson;
    }
}
