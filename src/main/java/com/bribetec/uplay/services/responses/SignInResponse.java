/*
 * Gson body for sign-in and user lookups: the user object plus message and status, each null when
 * missing from the JSON.
 */
package com.bribetec.uplay.services.responses;

import com.bribetec.uplay.models.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignInResponse implements Serializable {

    @SerializedName("user")
    public User user;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public Boolean status;
}
