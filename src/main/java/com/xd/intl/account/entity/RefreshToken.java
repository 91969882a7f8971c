/*
 * Gson-mapped reply of the token refresh request: whether the server issued a new token, and that
 * token under "token".
 */
package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.bean.XDAccessToken;

public class RefreshToken {
    @SerializedName("updated")
    private boolean updated;
    @SerializedName("token")
    private XDAccessToken token;

    public boolean isUpdated() {
        return updated;
    }

    public XDAccessToken getToken() {
        return token;
    }
}
