/*
 * Runs one guest session as a demo. onCreate puts the static serverUrl into a new config and
 * starts the library. When the agreement check answers, it sets up the account core, registers a
 * status listener and logs in as a guest. It then fetches the user, prints it and schedules a
 * logout. serverUrl must be set before the activity is created, and loggedOut is how an outside
 * caller learns the session ended.
 */
package com.xd.intl.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.xd.intl.account.AbsAccountLib;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * A game's activity: it starts the library, logs in as a guest, prints the user that getUser
 * gives, and logs out a second later.
 */
public class GameActivity extends Activity {
    /** The account server's base URL. */
    static String serverUrl;
    /**
     * Rewritten by each status callback, so it is true only while the latest status code is 8193.
     */
    static boolean loggedOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XDConfig config = new XDConfig();
        config.clientId = "example-game";
        config.gameName = "Example Game";
        config.serverUrl = serverUrl;
        XDGSDK.initSDK(this, config, (agreed, startError) -> {
            final AbsAccountLib account = AbsAccountLib.getInstance();
            account.init(this);
            account.addUserStatusChangeCallback((code, msg) -> {
                System.out.println("user status: " + code);
                loggedOut = code == 8193;
            });
            account.loginByType(LoginEntryType.GUEST, (loginUser, loginError) ->
                    account.getUser((user, error) -> {
                        System.out.println("guest user id: " + user.getId()
                                + ", login type: " + user.getLoginTypeEntryName()
                                + ", bound accounts: " + user.getBoundAccounts());
                        // Posted instead of called, so the logout runs 1000 ms later on the main
                        // looper, which a test can move forward with idleFor.
                        new Handler(getMainLooper()).postDelayed(account::logout, 1000);
                    }));
        });
    }
}
