package au.com.pelnovan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.au.temoratravel";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BUTTON_COLOR = "#100B4E";
  public static final String COMPANY_ID = "126";
  public static final String SUPPORT_MAIL = "android@maps.me";
  public static final String TEXT_COLOR_SECONDARY = "#696969";
  public static final int RATING_THRESHOLD = 5;
  public static final String ABOUT_TEXT = "About Acme Tours";
  public static final String COMPANY_LOGO_IMAGE = "temora_travel_logo";
  public static final String REVIEW_URL = "market://details?id=com.mapswithme.maps.pro";
  public static final String HELP_SCREEN_PREFIX = "Acme Tours";
  public static final String LOGO_IMAGE_NAME = "temora_travel_logo";
  public static final String TEXT_COLOR_PRIMARY = "#585757";
  public static final String LOGIN_BG_IMAGE = "my_trip_bg";
  public static final String SIDE_MENU_LOGO = "temora_travel_logo";
  public static final String ABOUT_URL = "https://acmetours.example/Meet-the-team.html";
  public static final String SPLASH_FILE_NAME = "splash_temora_travel";
  public static final String THEME_COLOR_SECONDARY = "#0a2547";
  public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
  public static final String THEME_COLOR_PRIMARY = "#100B4E";
}
