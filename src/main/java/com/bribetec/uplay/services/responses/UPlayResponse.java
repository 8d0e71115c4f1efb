/*
 * Gson body returned by getUPlay: message, status and the JSON "uplay" object, mapped onto the
 * uPlay field by its serialized name.
 */
package com.bribetec.uplay.services.responses;

import com.bribetec.uplay.models.UPlay;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UPlayResponse implements Serializable {

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public Boolean status;

    @SerializedName("uplay")
    public UPlay uPlay;
}
