package com.bribetec.uplay.utils;

/**
 * Choices offered on the settings screen. A stored setting is an index into its array, so the
 * arrays must be at least as long as the stored defaults allow ("0", "24" and "20").
 */
public class Const {
    /**
     * The screens the app can open on, in the navigation drawer's order.
     */
    public static final String[] APP_START_MODES = {
            "Home", "Live", "TV", "Radio", "Movies", "TV Series", "Music", "Videos",
            "Local Music", "Local Photos", "Photos"
    };

    /**
     * Labels of the home news setting.
     */
    public static final String[] APP_HOME_NEWS_NAMES = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"
    };

    /**
     * Labels of the home radio setting.
     */
    public static final String[] APP_HOME_RADIO_NAMES = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19", "20", "21"
    };
}
