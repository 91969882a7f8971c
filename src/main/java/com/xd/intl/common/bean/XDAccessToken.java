package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The account server's access token. It expires at the time the server gives, in seconds since
 * the epoch.
 */
public class XDAccessToken {
    @SerializedName("kid")
    private String kid;
    @SerializedName("mac_key")
    private String macKey;
    @SerializedName("expire_time")
    private long expireTime;

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expireTime;
    }
}
