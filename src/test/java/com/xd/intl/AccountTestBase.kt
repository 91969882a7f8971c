/*
 * Test base for the account library. Before each test it creates a fresh server stub and a
 * Robolectric activity, starts the SDK with config() and installs a new account core. The order
 * matters: config() reads the server's base URL, and the core is replaced before init so that no
 * earlier test's core gets initialized. Helpers advance the main looper, wait for callbacks and
 * find shown dialogs.
 */
package com.xd.intl

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import com.xd.intl.account.AbsAccountLib
import com.xd.intl.common.XDConfig
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.stubs.AccountServerStub
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the library against a fresh account server stand-in, as a game would. */
@RunWith(RobolectricTestRunner::class)
abstract class AccountTestBase {
    lateinit var server: AccountServerStub
    lateinit var activity: Activity
    lateinit var account: AbsAccountLib
    var startResult: Boolean? = null

    /**
     * Callback recorder that keeps the last value and error and counts the calls. A test can check
     * both what answer came and how often.
     */
    class Result<T> : Callback<T> {
        var value: T? = null
        var error: XDGError? = null
        var calls = 0
        override fun onCallback(result: T?, error: XDGError?) {
            value = result; this.error = error; calls++
        }
    }

    @Before
    fun startLibrary() {
        server = AccountServerStub()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        start()
        newCore()
        account.init(activity)
    }

    /** A new account core, not yet initialized, in place of the one an earlier test left. */
    fun newCore() {
        Class.forName("com.xd.intl.account.XDAccountCore").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        // Moves the last accepted tap far into the past. elapsedRealtime minus -1,000,000 is well
        // beyond the 500 ms window, so the first tap in a test is accepted.
        CheckClickHelper::class.java.getDeclaredField("lastAcceptedTime")
            .apply { isAccessible = true }.set(null, -1_000_000L)
        account = AbsAccountLib.getInstance()
    }

    @After
    fun stopServer() = server.stop()

    open fun config() = XDConfig().apply {
        clientId = "client-1"
        gameName = "Star Game"
        regionType = "GLOBAL"
        serverUrl = server.baseUrl()
        logoutUrl = "https://example.org/cancel"
    }

    /**
     * Clears startResult first, so a test sees only this start's answer.
     */
    fun start(config: XDConfig = config()) {
        startResult = null
        XDGSDK.initSDK(activity, config) { result, _ -> startResult = result }
        idle()
    }

    /** Lets time pass, so that the next tap is not taken for a repeat. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Up to 1000 rounds of running the main looper and sleeping 10 ms, about ten seconds; once
     * calls is non-zero, each remaining round returns at once. It then fails with "no result", or
     * idles one more second and returns.
     */
    fun <T> await(result: Result<T>): Result<T> {
        repeat(1000) {
            if (result.calls > 0) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        if (result.calls == 0) fail("no result")
        idle()
        return result
    }

    fun loginGuest(): XDGUser {
        val result = await(Result<XDGUser>().also { account.loginByType(com.xd.intl.common.entities.LoginEntryType.GUEST, it) })
        idle()
        // A failed login throws with its error, so tests can use the returned user directly.
        return result.value ?: throw AssertionError(result.error)
    }

    /**
     * Returns the fragment only while it is added, so a dismissed dialog reads as null.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <T : DialogFragment> shown(tag: String): T? =
        (activity.fragmentManager.findFragmentByTag(tag) as T?)?.takeIf { it.isAdded }
}
