package com.xd.intl.common;

/**
 * The game's settings, handed in at the start.
 */
public class XDConfig {
    public String clientId;
    public String gameName;
    /** "CN" for the mainland region; anything else is global. */
    public String regionType;
    /** The account server's base URL, ending in "/". */
    public String serverUrl;
    public String logoutUrl;
    public String userAgreementUrl;
    public String privacyPolicyUrl;
}
