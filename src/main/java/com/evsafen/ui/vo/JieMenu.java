/*
 * Plain value object for one menu entry: a type tag taken from the TYPE_ constants, display text,
 * a data payload of any type, icon and value styling, and an ad flag. All fields are public and
 * default to empty strings, zero or false.
 */
package com.evsafen.ui.vo;

public class JieMenu {

    public static String TYPE_ACTIVITY = "activity";
    public static String TYPE_URL = "url";
    public static String TYPE_MENU = "menu";
    public static String TYPE_MORE = "more";
    public static String TYPE_APP = "app";
    public static String TYPE_FACEBOOK = "facebook";

    public String type = "";

    public String title = "";
    public String desc = "";
    public Object data = "";

    public String iconURL = "";
    public int iconSource = 0;
    public int iconColor = 0;
    public String value = "";
    public int valueColor = 0;

    public boolean isAd = false;

    public JieMenu() {
    }

    /**
     * Leaves value, valueColor and isAd at their defaults.
     */
    public JieMenu(String type, String title, String desc, Object data, String iconURL, int iconSource, int iconColor) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.data = data;
        this.iconURL = iconURL;
        this.iconSource = iconSource;
        this.iconColor = iconColor;
    }
}
