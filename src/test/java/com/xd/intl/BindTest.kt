/*
 * Covers binding a third-party account to the logged-in user. bind starts bindByType, lets the
 * caller act on the TapTap confirm dialog and then waits for the callback result. Tests log in as
 * a guest where a user is needed, and tapDialog can tick the agreement row before pressing a
 * button. The expected error codes and messages tell apart the ways a bind can fail.
 */
package com.xd.intl

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.xd.intl.account.R
import com.xd.intl.account.ui.LoginFragment
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.stubs.TapTapSignInStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BindTest : AccountTestBase() {

    /**
     * The action runs after idle(), so the confirm dialog is already showing when it clicks. With
     * the default empty action nothing is clicked; the tests use that where the bind fails without
     * any dialog click.
     */
    private fun bind(type: LoginEntryType, action: () -> Unit = {}): Result<Boolean> {
        val result = Result<Boolean>()
        account.bindByType(type) { success, error -> result.onCallback(success, error) }
        idle()
        action()
        return await(result)
    }

    /**
     * With agree set, the agreement row is clicked first, since pressing the sign-in button
     * without it only shows a tip and leaves the dialog open.
     */
    private fun tapDialog(id: Int, agree: Boolean = false) {
        val view = shown<TapTapSignInConfirmDialogFragment>(TapTapSignInConfirmDialogFragment.TAG)!!.view
        if (agree) view.findViewById<View>(R.id.ll_agreement_container).performClick()
        view.findViewById<View>(id).performClick()
    }

    @Test
    fun guestBindsTapTapOnce() {
        loginGuest()
        val result = bind(LoginEntryType.TAPTAP) { tapDialog(R.id.tv_one_key_sign_in_button, agree = true) }
        assertTrue(result.value!!)
        // Bound account names come back lowercase, in the order they were bound.
        assertEquals(listOf("guest", "taptap"), GlobalUserStore.getCurrentXDUser()!!.boundAccounts)
    }

    @Test
    fun boundTapTapLoginIsKeptForAutoLogin() {
        val guest = loginGuest()
        // Binding makes TapTap a way into the same user. After logout, a TapTap login returns the
        // guest's id. The following login(null) then signs in silently with that id and the TapTap
        // login type, and shows no LoginFragment.
        bind(LoginEntryType.TAPTAP) { tapDialog(R.id.tv_one_key_sign_in_button, agree = true) }
        account.logout()
        idle()
        val tapUser = Result<XDGUser>()
        account.loginByType(LoginEntryType.TAPTAP, tapUser)
        idle()
        tapDialog(R.id.tv_one_key_sign_in_button, agree = true)
        assertEquals(guest.id, await(tapUser).value!!.id)
        val auto = await(Result<XDGUser>().also { account.login(null, it) })
        assertEquals(guest.id, auto.value!!.id)
        assertEquals(LoginEntryType.TAPTAP.type, auto.value!!.loginType)
        assertNull(shown<LoginFragment>("LoginFragment"))
    }

    @Test
    fun tapTapAccountOfAnotherUserIsRefused() {
        // Setting accountId first ties this TapTap account to a user through a TapTap login. After
        // logout, a guest tries to bind the same account and is refused with 4098 and the message
        // checked below.
        TapTapSignInStub.accountId = "tap-player-taken"
        val tapUser = Result<XDGUser>()
        account.loginByType(LoginEntryType.TAPTAP, tapUser)
        idle()
        tapDialog(R.id.tv_one_key_sign_in_button, agree = true)
        await(tapUser)
        account.logout()
        idle()
        loginGuest()
        val result = bind(LoginEntryType.TAPTAP) { tapDialog(R.id.tv_one_key_sign_in_button, agree = true) }
        assertFalse(result.value!!)
        assertEquals(4098, result.error!!.code)
        assertEquals("This TapTap account is already bound to another account", result.error!!.message)
    }

    @Test
    fun bindChecksTypeNetworkUserAndCancel() {
        // These are refused without any dialog click. DEFAULT and GUEST give 9999. TAPTAP with
        // nobody logged in gives 4098 and "Please Login First.", the same code as an account bound
        // elsewhere.
        assertEquals(9999, bind(LoginEntryType.DEFAULT).error!!.code)
        assertEquals(9999, bind(LoginEntryType.GUEST).error!!.code)
        val noUser = bind(LoginEntryType.TAPTAP)
        assertEquals(4098, noUser.error!!.code)
        assertEquals("Please Login First.", noUser.error!!.message)
        loginGuest()
        // Closing the confirm dialog with iv_close gives 4099.
        assertEquals(4099, bind(LoginEntryType.TAPTAP) { tapDialog(R.id.iv_close) }.error!!.code)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network in the Robolectric ConnectivityManager shadow makes the next bind
        // fail with 4100 with no dialog action.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(4100, bind(LoginEntryType.TAPTAP).error!!.code)
    }

    @Test
    fun phoneBindsInCN() {
        // Restarts with regionType CN; a phone bind then succeeds without any dialog click.
        start(config().apply { regionType = "CN" })
        loginGuest()
        assertTrue(bind(LoginEntryType.PHONE).value!!)
    }
}
