/*
 * Plain holder for one view entry. Name, role and theme colour can be set and read back; image and
 * username can only be set.
 */
package au.com.pelnovan.utils;

/**
 * One of a consultant's views (company and role) offered after login.
 */
public class ViewItem {

    /**
     * Image and username have setters only, so nothing in this class reads them back.
     */
    private String image;
    private String app_name;
    private String userRole;
    /**
     * Kept as text; turning it into a colour is left to whoever reads it.
     */
    private String themecolor;
    private String username;

    public void setImage(String image) {
        this.image = image;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getThemecolor() {
        return themecolor;
    }

    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
