/*
 * Robolectric test that points GameActivity at a local AccountServerStub, creates the activity,
 * then drives the main looper until the activity reports a logout or the rounds run out. It stops
 * the server, then asserts that the logout happened.
 */
package com.xd.intl.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xd.intl.stubs.AccountServerStub;

import java.time.Duration;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs {@link GameActivity} under Robolectric against the account server stand-in:
 * {@code mvn -q test -Dtest=GameExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        AccountServerStub server = new AccountServerStub();
        // Must come before buildActivity, since onCreate copies serverUrl into the config.
        GameActivity.serverUrl = server.baseUrl();
        Robolectric.buildActivity(GameActivity.class).setup();
        // At most 500 rounds of 100 ms looper time, about 50 s in all; the 1000 ms logout delay
        // needs about ten rounds once getUser answers, and the real 10 ms sleep gives work on
        // other threads time to post back.
        for (int i = 0; i < 500 && !GameActivity.loggedOut; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        server.stop();
        Assert.assertTrue("the example did not log out", GameActivity.loggedOut);
    }
}
