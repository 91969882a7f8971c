/*
 * Exercises the login entry points. loginByType starts a login of a chosen entry. login(null)
 * either signs in silently from the saved user or opens LoginFragment. logout is also covered.
 * Several tests first change the server (expired tokens, a zero token lifetime) or count its
 * requests, to show which checks run on the device and which on the server. Results come back
 * through Result and are read after await.
 */
package com.xd.intl

import com.xd.intl.account.ui.LoginFragment
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.account.utils.XDLoginTokenManager
import com.xd.intl.stubs.PhoneSignInStub
import org.robolectric.shadows.ShadowToast
import android.widget.Button
import android.widget.LinearLayout
import com.xd.intl.account.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class LoginTest : AccountTestBase() {

    private fun loginByType(type: LoginEntryType) =
        await(Result<XDGUser>().also { account.loginByType(type, it) })

    @Test
    fun guestLoginGivesTheSameUserAfterLogout() {
        val first = loginGuest()
        assertEquals(LoginEntryType.GUEST.type, first.loginType)
        account.logout()
        idle()
        // After logout, the same device logs in again as the same guest.
        assertEquals(first.id, loginGuest().id)
    }

    @Test
    fun loginWithoutCachedUserOpensTheDialogAndSignsInWithTheTappedEntry() {
        val result = Result<XDGUser>()
        account.login(null, result)
        idle()
        val dialog = shown<LoginFragment>("LoginFragment")!!
        val entries = dialog.view.findViewById<LinearLayout>(R.id.ll_login_entries)
        // The entries are Buttons inside ll_login_entries. The guest entry is found by its text,
        // and clicking it completes the pending login(null).
        val guest = (0 until entries.childCount).map { entries.getChildAt(it) as Button }.first { it.text == "Guest" }
        guest.performClick()
        assertNotNull(await(result).value)
        assertNull(shown<LoginFragment>("LoginFragment"))
    }

    @Test
    fun loginWithCachedUserLogsInSilently() {
        val user = loginGuest()
        val result = Result<XDGUser>()
        account.login(null, result)
        assertEquals(user.id, await(result).value!!.id)
        assertNull(shown<LoginFragment>("LoginFragment"))
        // Across the guest login and the silent login, the server sees one info request and one
        // refresh request.
        assertEquals(1, server.requestCount("/account/v1/info"))
        assertEquals(1, server.requestCount("/login/v1/refresh"))
    }

    @Test
    fun autoLoginWithTokenRefusedByServerClearsTheUser() {
        loginGuest()
        // Expiring every token makes the server refuse the saved one. Auto login then fails with
        // 4101 and XD_TOKEN_EXPIRED, and the saved user is cleared.
        server.expireTokens()
        val result = Result<XDGUser>()
        account.login(null, result)
        assertEquals(4101, await(result).error!!.code)
        assertEquals("XD_TOKEN_EXPIRED", result.error!!.message)
        assertNull(GlobalUserStore.getCurrentXDUser())
    }

    @Test
    fun autoLoginChecksTheTokensOnTheDeviceFirst() {
        loginGuest()
        // With the token manager cleared after login, auto login fails with THIRD_TOKEN_EXPIRED.
        XDLoginTokenManager.clear()
        val thirdParty = await(Result<XDGUser>().also { account.login(null, it) })
        assertEquals("THIRD_TOKEN_EXPIRED", thirdParty.error!!.message)

        // A lifetime of 0 gives tokens whose expiry equals the second they are issued. Auto login
        // refuses with XD_TOKEN_EXPIRED without any info request, so this expiry is caught on the
        // device.
        server.tokenLifetimeSeconds = 0
        loginGuest()
        val expired = await(Result<XDGUser>().also { account.login(null, it) })
        assertEquals("XD_TOKEN_EXPIRED", expired.error!!.message)
        assertEquals(0, server.requestCount("/account/v1/info"))
    }

    @Test
    fun aQuickRepeatIsRefusedWithATip() {
        // Two guest logins are started back to back. The second never calls back, and a
        // click-too-fast toast shows instead.
        val first = Result<XDGUser>()
        val repeat = Result<XDGUser>()
        account.loginByType(LoginEntryType.GUEST, first)
        account.loginByType(LoginEntryType.GUEST, repeat)
        await(first)
        assertEquals(0, repeat.calls)
        assertEquals(activity.getString(R.string.tds_click_too_fast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneLoginOnlyInCN() {
        // Outside CN, phone login gives 9999. After restarting with regionType CN, it signs in
        // with the number set in PhoneSignInStub.
        assertEquals(9999, loginByType(LoginEntryType.PHONE).error!!.code)
        start(config().apply { regionType = "CN" })
        idle()
        PhoneSignInStub.phoneNumber = "13900000001"
        assertEquals(LoginEntryType.PHONE.type, loginByType(LoginEntryType.PHONE).value!!.loginType)
    }

    @Test
    fun defaultLoginNeedsACachedUserAndEveryCallNeedsInit() {
        // With no saved user, DEFAULT fails with 9999 and "user token is empty". After newCore,
        // even a guest login fails with 9999.
        val empty = loginByType(LoginEntryType.DEFAULT)
        assertEquals(9999, empty.error!!.code)
        assertEquals("user token is empty", empty.error!!.message)
        newCore()
        assertEquals(9999, loginByType(LoginEntryType.GUEST).error!!.code)
    }
}
