/*
 * Stores user profile fields and a few app settings as strings in one private SharedPreferences
 * file, through static getter and setter pairs that each take a Context. Every setter writes a
 * single key with apply, and every getter returns a fixed default when the key is absent. clearAll
 * removes each of the stored keys, which makes the getters return their defaults again.
 */
package com.bribetec.uplay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPref {
    private static final String SHARED_KEY_UPLAY = "shared_key_uplay";
    private static final String USER_ID = "user_id";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String USER_LAST_NAME = "user_last_name";
    private static final String USER_IMAGE = "user_image";
    private static final String USER_TYPE = "user_type";
    private static final String USER_TOKEN = "user_token";
    private static final String APP_START = "app_start";
    private static final String HOME_NEWS = "home_news";
    private static final String HOME_RADIO = "home_radio";
    /**
     * Default returned by the user getters when nothing has been stored; callers can compare a
     * result against it to tell that no value is saved.
     */
    public static String NONE = "none";


    /**
     * All methods go through this one file name in private mode, so every getter and setter here
     * reads and writes the same store.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_KEY_UPLAY, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return getSharedPreferences(context)
                .getString(USER_ID, NONE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following getUserId returns the new value even before the write finishes.
     */
    public static void setUserId(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_ID,value)
                .apply();
    }

    public static String getUserEmail(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_EMAIL, NONE);
    }

    public static void setUserEmail(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_EMAIL,value)
                .apply();
    }

    public static String getUserFirstName(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_FIRST_NAME, NONE);
    }

    public static void setUserFirstName(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_FIRST_NAME,value)
                .apply();
    }

    public static String getUserLastName(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_LAST_NAME, NONE);
    }

    public static void setUserLastName(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_LAST_NAME,value)
                .apply();
    }

    public static String getUserImage(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_IMAGE, NONE);
    }

    public static void setUserImage(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_IMAGE,value)
                .apply();
    }

    public static String getUserType(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_TYPE, NONE);
    }

    public static void setUserType(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_TYPE,value)
                .apply();
    }

    public static String getUserToken(Context context) {
        return  getSharedPreferences(context)
                .getString(USER_TOKEN, NONE);
    }

    public static void setUserToken(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_TOKEN,value)
                .apply();
    }

    /**
     * Unlike the user fields, this key defaults to "0" rather than NONE.
     */
    public static String getAppStart(Context context) {
        return  getSharedPreferences(context)
                .getString(APP_START, "0");
    }

    public static void setAppStart(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(APP_START,value)
                .apply();
    }

    /**
     * Default of "24" when no value has been saved.
     */
    public static String getHomeNews(Context context) {
        return  getSharedPreferences(context)
                .getString(HOME_NEWS, "24");
    }

    public static void setHomeNews(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(HOME_NEWS,value)
                .apply();
    }

    /**
     * Default of "20" when no value has been saved.
     */
    public static String getHomeRadio(Context context) {
        return  getSharedPreferences(context)
                .getString(HOME_RADIO, "20");
    }

    public static void setHomeRadio(Context context,String value) {
        getSharedPreferences(context)
                .edit()
                .putString(HOME_RADIO,value)
                .apply();
    }

    /**
     * Removes each key in its own editor and apply; after this, the user getters return NONE and
     * the other three getters return their own defaults. It is package-private, so only classes in
     * this package can call it.
     */
    static void clearAll(Context context) {
        getSharedPreferences(context)
                .edit()
                .remove(USER_ID)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_EMAIL)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_FIRST_NAME)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_LAST_NAME)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_IMAGE)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_TYPE)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(USER_TOKEN)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(APP_START)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(HOME_NEWS)
                .apply();
        getSharedPreferences(context)
                .edit()
                .remove(HOME_RADIO)
                .apply();
    }
}
