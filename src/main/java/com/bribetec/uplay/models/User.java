package com.bribetec.uplay.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the signed-in user; type is "email" for an e-mail account, otherwise the social
 * provider.
 */
public class User implements Serializable {
    /**
     * SerializedName fixes the JSON keys, so the Java fields can be renamed without changing the
     * stored form.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    /**
     * Compare with "email" to tell an e-mail account from a social one.
     */
    @SerializedName("type")
    public String type;
}
