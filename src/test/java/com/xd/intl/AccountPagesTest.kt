/*
 * Robolectric tests of the account pages: the user center, the cancellation web page and the
 * dialogs shown when a login is refused. Each test drives the library through the account object
 * from AccountTestBase, lets the main looper run and finds the page by its fragment tag.
 */
package com.xd.intl

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.ui.AccountSafeFragment
import com.xd.intl.account.ui.AccountSimpleContentDialog
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.NotchUtils
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.WebViewDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountPagesTest : AccountTestBase() {

    @Test
    fun userCenterShowsTheLoggedInUser() {
        account.openUserCenter()
        idle()
        // Before any login, opening the user center shows no page.
        assertNull(shown<AccountSafeFragment>(AccountSafeFragment.TAG))
        val user = loginGuest()
        account.openUserCenter()
        idle()
        val view = shown<AccountSafeFragment>(AccountSafeFragment.TAG)!!.view
        assertTrue(view.findViewById<TextView>(R.id.tv_dialog_content).text.contains(user.id))
    }

    @Test
    fun fullscreenPageMovesItsTitleBarBelowTheNotch() {
        loginGuest()
        account.openUserCenter()
        idle()
        val titleBar = shown<AccountSafeFragment>(AccountSafeFragment.TAG)!!.view.findViewById<View>(R.id.rl_title_bar)
        // The expected top padding is 16dp plus the status bar height, which NotchUtils reports as
        // the notch height.
        assertEquals(UIUtils.dp2px(16f) + NotchUtils.getNotchHeight(activity), titleBar.paddingTop)
    }

    /**
     * Opens the cancellation page and returns the URL its WebView last loaded. Returns null when
     * no page is added under that tag.
     */
    private fun cancellationPage(): Uri? {
        account.accountCancellation()
        idle()
        val page = shown<WebViewDialogFragment>("AccountCancellationDialogFragment") ?: return null
        // WebViewDialogFragment adds its WebView to fl_content in initView, so it is read as child
        // 0.
        val webView = page.view.findViewById<FrameLayout>(R.id.fl_content).getChildAt(0) as WebView
        return Uri.parse(shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun cancellationPageCarriesTheUsersQuery() {
        val user = loginGuest()
        val uri = cancellationPage()!!
        // The path is that of the config's logoutUrl. The query is expected to carry the token's
        // kid and mac key and the config's client id.
        assertEquals("/cancel", uri.path)
        assertEquals(user.accessToken.kid, uri.getQueryParameter("kid"))
        assertEquals(user.accessToken.macKey, uri.getQueryParameter("mac_key"))
        assertEquals("game", uri.getQueryParameter("source"))
        // The base config's regionType is GLOBAL, and for it the page is expected to carry cn 0.
        assertEquals("0", uri.getQueryParameter("cn"))
        assertEquals("client-1", uri.getQueryParameter("client_id"))
        assertEquals("6.18.0", uri.getQueryParameter("version"))
        assertTrue(uri.getQueryParameter("sdk_lang")!!.isNotEmpty())
    }

    @Test
    fun cancellationNeedsAWebUrl() {
        // A file: URL in place of https gives no cancellation page.
        start(config().apply { logoutUrl = "file:///sdcard/cancel.html" })
        assertNull(cancellationPage())
    }

    @Test
    fun loginConflictOpensTheAccountExistsDialog() {
        val conflicts = listOf(mapOf("loginType" to "Google"), mapOf("loginType" to "Apple"))
        // Code 40901 carries the conflicting login types. The dialog is expected to join them with
        // a slash, as "Google/Apple".
        server.refuseNextLogin(40901, "account exists", mapOf("loginType" to "TapTap", "email" to "p@example.org", "conflicts" to conflicts))
        val result = Result<XDGUser>()
        account.loginByType(LoginEntryType.GUEST, result)
        // Polls up to 100 rounds until the dialog is added. Each round gives the looper a second
        // and sleeps 10 ms.
        repeat(100) { if (shown<AccountSimpleContentDialog>(AccountSimpleContentDialog.TAG) == null) { idle(); Thread.sleep(10) } }
        val view = shown<AccountSimpleContentDialog>(AccountSimpleContentDialog.TAG)!!.view
        val content = view.findViewById<TextView>(R.id.tv_dialog_content).text.toString()
        assertTrue(content, content.contains("p@example.org") && content.contains("Google/Apple"))
        // The login callback waits while the dialog is open. It gets the 40901 error only after
        // the right button is tapped.
        assertEquals(0, result.calls)
        view.findViewById<View>(R.id.tv_right_button).performClick()
        assertEquals(40901, result.error!!.code)
    }

    @Test
    fun riskCodeIsOnlyLogged() {
        server.refuseNextLogin(40101, "risk", mapOf("email" to "p@example.org"))
        val result = Result<XDGUser>()
        account.loginByType(LoginEntryType.GUEST, result)
        assertEquals(40101, await(result).error!!.code)
        // Code 40101 reaches the callback as an error, with no dialog shown.
        assertNull(shown<AccountSimpleContentDialog>(AccountSimpleContentDialog.TAG))
    }
}
