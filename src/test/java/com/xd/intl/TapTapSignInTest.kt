/*
 * Checks the TapTap confirm dialog that loginByType(TAPTAP) opens: its title, the agreement it
 * requires, the scopes it sends and its close button. openDialog starts the login, idles and
 * returns the dialog's view, so a test can click in it before awaiting the result.
 */
package com.xd.intl

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TapTapSignInTest : AccountTestBase() {

    private fun openDialog(result: Result<XDGUser>): View {
        account.loginByType(LoginEntryType.TAPTAP, result)
        idle()
        return shown<TapTapSignInConfirmDialogFragment>(TapTapSignInConfirmDialogFragment.TAG)!!.view
    }

    @Test
    fun dialogTitleNamesTheGame() {
        val view = openDialog(Result())
        // The permission title is expected to contain the game name Star Game.
        assertTrue(view.findViewById<TextView>(R.id.tv_permission_title).text.contains("Star Game"))
    }

    @Test
    fun signInNeedsTheAgreementAndSendsTheSelectedScopes() {
        // No TapTap token is active before this login; one must be active after it.
        assertFalse(account.isTokenActiveWithType(LoginEntryType.TAPTAP))
        val result = Result<XDGUser>()
        val view = openDialog(result)
        val button = view.findViewById<View>(R.id.tv_one_key_sign_in_button)
        // Without the agreement ticked, the press only shows a tip and the dialog stays open.
        button.performClick()
        idle()
        assertEquals(activity.getString(R.string.xd_acc_one_key_sign_in_check_agreement_tips), ShadowToast.getTextOfLatestToast())
        assertNotNull(shown<TapTapSignInConfirmDialogFragment>(TapTapSignInConfirmDialogFragment.TAG))

        view.findViewById<View>(R.id.ll_agreement_container).performClick()
        val scopes = view.findViewById<LinearLayout>(R.id.ll_permission_container)
        scopes.getChildAt(0).performClick() // shown, not changeable
        scopes.getChildAt(1).performClick() // shown, changeable: now unselected
        // After the second row is deselected, the server's last login scopes are expected to be
        // exactly public_profile and compliance.
        button.performClick()
        assertEquals(LoginEntryType.TAPTAP.type, await(result).value!!.loginType)
        assertEquals(listOf("public_profile", "compliance"), server.lastLoginScopes())
        assertTrue(account.isTokenActiveWithType(LoginEntryType.TAPTAP))
    }

    @Test
    fun closeGivesAnErrorAndNoUser() {
        val result = Result<XDGUser>()
        // Closing the dialog gives an error and no user, and removes the dialog.
        openDialog(result).findViewById<View>(R.id.iv_close).performClick()
        assertNull(await(result).value)
        assertNotNull(result.error)
        assertNull(shown<TapTapSignInConfirmDialogFragment>(TapTapSignInConfirmDialogFragment.TAG))
    }
}
