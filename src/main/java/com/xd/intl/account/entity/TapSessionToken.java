/*
 * Gson-mapped reply of the session request, holding its "sessionToken" string.
 */
package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;

public class TapSessionToken {
    @SerializedName("sessionToken")
    public String sessionToken;
}
