/*
 * Gson body carrying a server message and status flag; status is null when the JSON leaves it out.
 */
package com.bribetec.uplay.services.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse implements Serializable {

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public Boolean status;
}
