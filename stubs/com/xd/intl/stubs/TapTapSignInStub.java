// Stand-in for the TapTap sign-in service (a sign-in service, not rebuilt): it authorizes the
// account in accountId at once and gives that account's token.
package com.xd.intl.stubs;

public final class TapTapSignInStub {
    /** The TapTap account that signs in. */
    public static String accountId = "tap-player-1";

    public static String authorize(String[] scopes) {
        return "taptap-token-" + accountId;
    }
}
