package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A third-party sign-in's token, with the scopes it was granted, as the account server takes it.
 */
public class SignInToken {
    @SerializedName("type")
    private final int loginType;
    @SerializedName("token")
    private final String token;
    @SerializedName("scope")
    private final List<String> scope;

    public SignInToken(int loginType, String token, List<String> scope) {
        this.loginType = loginType;
        this.token = token;
        this.scope = scope;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }
}
