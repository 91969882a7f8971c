/*
 * Drives the Korean agreement dialog and the logout path through Robolectric views. Each test
 * finds a shown fragment by its tag, clicks its views by id, then checks the toast, whether the
 * dialog is still shown, the start result or the flags kept in LocalCacheManager. The class runs
 * under the ko-rKR qualifier, and the first, third and fourth tests expect the KR dialog to be
 * showing already when they begin. The last test overrides the qualifier with en-rUS for logout.
 * Where a click shows or dismisses a fragment, idle() runs before the next lookup.
 */
package com.xd.intl

import android.view.View
import com.xd.intl.common.R
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.AgreementCallback
import com.xd.intl.common.entities.AgreementConfig
import com.xd.intl.common.ui.AgreementDisagreeTipsDialogFragment
import com.xd.intl.common.ui.KRAgreementDialogFragment
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "ko-rKR")
class AgreementTest : AccountTestBase() {
    private val tag = "KRAgreementDialogFragment"
    /**
     * Filled by onAgree in the test that shows the dialog directly; it stays null unless onAgree
     * runs.
     */
    private var tagInfoHolder: String? = null

    /**
     * The non-null assertion fails a test at once with a NullPointerException when the KR dialog
     * is not showing, rather than on a later view lookup.
     */
    private fun krView() = shown<KRAgreementDialogFragment>(tag)!!.view

    @Test
    fun startInKRAsksUntilTheRequiredBoxesAreChecked() {
        // Pressing agree before any box is ticked must be refused: the expected toast is the
        // required-tips string, the dialog stays up and start has not answered.
        krView().findViewById<View>(R.id.btn_agree).performClick()
        idle()
        assertEquals(Res.getStringValue(activity, "xdg_special_kr_agreement_required_tips"), ShadowToast.getTextOfLatestToast())
        assertNotNull(shown<KRAgreementDialogFragment>(tag))
        assertNull(startResult)

        // After check-all, the same agree press succeeds, start answers true and the dialog
        // closes.
        krView().findViewById<View>(R.id.tv_check_all).performClick()
        krView().findViewById<View>(R.id.btn_agree).performClick()
        idle()
        assertEquals(true, startResult)
        assertNull(shown<KRAgreementDialogFragment>(tag))
        // Starting again after agreeing must not bring the dialog back; the start result still
        // reads true.
        start()
        assertEquals(true, startResult)
        assertNull(shown<KRAgreementDialogFragment>(tag))
    }

    @Test
    fun checkAllAgreeGivesThePushTagAndKeepsTheChoices() {
        // Shown under its own tag "direct", with an AgreementConfig of two nulls, so the callback
        // can be caught here rather than through start.
        KRAgreementDialogFragment.newInstance(AgreementConfig(null, null), object : AgreementCallback {
            override fun onAgree(tagInfo: String) {
                tagInfoHolder = tagInfo
            }

            override fun onDisagree() {}
        }).show(activity.fragmentManager, "direct")
        idle()
        val view = shown<KRAgreementDialogFragment>("direct")!!.view
        view.findViewById<View>(R.id.tv_check_all).performClick()
        view.findViewById<View>(R.id.btn_agree).performClick()
        // No idle() comes before these checks, so onAgree and both push-flag writes must happen
        // within the agree click itself. With check-all, the two push tags arrive as one string
        // joined by a comma and a space.
        assertEquals("kr_day_push_enable, kr_night_push_enable", tagInfoHolder)
        assertTrue(LocalCacheManager.isCurrentKRDayPushServiceEnable())
        assertTrue(LocalCacheManager.isCurrentKRNightPushServiceEnable())
    }

    @Test
    fun disagreeAsksAgainThenAnswersFalse() {
        // The first disagree opens a tips dialog, and its right button goes back to the KR dialog
        // with no result. A second disagree, answered with the left button, ends start with false
        // and closes both dialogs.
        krView().findViewById<View>(R.id.btn_disagree).performClick()
        idle()
        val tips = "AgreementDisagreeTipsDialogFragment"
        shown<AgreementDisagreeTipsDialogFragment>(tips)!!.view.findViewById<View>(R.id.tv_right_button).performClick()
        idle()
        assertNotNull(shown<KRAgreementDialogFragment>(tag))
        assertNull(startResult)

        krView().findViewById<View>(R.id.btn_disagree).performClick()
        idle()
        shown<AgreementDisagreeTipsDialogFragment>(tips)!!.view.findViewById<View>(R.id.tv_left_button).performClick()
        idle()
        assertEquals(false, startResult)
        assertNull(shown<KRAgreementDialogFragment>(tag))
        assertNull(shown<AgreementDisagreeTipsDialogFragment>(tips))
    }

    @Test
    fun tenQuickTapsOnTheTitleSwitchOnConfigUpload() {
        // Nine clicks leave config upload off and the tenth turns it on; the clicks run back to
        // back with no idle() between them.
        val title = krView().findViewById<View>(R.id.tv_agreement_title)
        repeat(9) { title.performClick() }
        assertFalse(D4MUtils.configUploadEnable)
        title.performClick()
        assertTrue(D4MUtils.configUploadEnable)
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun logoutOutsideKRReportsBothStatusesAndClearsTheUser() {
        // A guest login comes first so that logout has a user to clear. The callback records
        // status codes in call order. After logout, getUser fails with 36865, the code it also
        // gives when no user is saved.
        loginGuest()
        val codes = mutableListOf<Int>()
        account.addUserStatusChangeCallback { code, _ -> codes.add(code) }
        account.logout()
        idle()
        assertEquals(listOf(36865, 8193), codes)
        val user = Result<XDGUser>()
        account.getUser(user)
        assertEquals(36865, user.error!!.code)
    }
}
