/*
 * Holds id, user_id and settings as Gson-bound strings; settings is plain text, not a Settings
 * object.
 */
package com.bribetec.uplay.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UPlay implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("settings")
    public String settings;
}
