/*
 * Holds three strings bound by Gson to the JSON keys news, radio and app_start.
 */
package com.bribetec.uplay.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Settings implements Serializable {
    @SerializedName("news")
    public String news;

    @SerializedName("radio")
    public String radio;

    @SerializedName("app_start")
    public String appStart;
}
