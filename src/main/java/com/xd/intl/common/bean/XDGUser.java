/*
 * Gson model of the logged-in user. JSON keys map to fields through @SerializedName, and the
 * nested "token" object is read as an XDAccessToken. The numeric login type is turned into a name
 * by scanning LoginEntryType.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

public class XDGUser {
    @SerializedName("id")
    private String id;
    @SerializedName("loginType")
    private int loginType;
    @SerializedName("boundAccounts")
    private List<String> boundAccounts;
    @SerializedName("token")
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * The name of the login type, or "" where the type is no entry's.
     */
    public String getLoginTypeEntryName() {
        // Linear scan over the entries: loginType 11 returns "Phone", and 3 matches no entry and
        // returns "".
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getType() == loginType) {
                return type.getName();
            }
        }
        return "";
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
