/*
 * Checks shared pieces of the library. These are XDCommonDialog's texts and buttons, how
 * NetRespObserver passes on a refused request's HTTP status and error body, getUser against the
 * saved user, and the loading dialog that RxLoadingTransformer ties to a stream. Each test builds
 * the piece directly and reads the outcome through views, Result or Robolectric's ShadowDialog.
 */
package com.xd.intl

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.TDSGlobalAccountComponent
import com.xd.intl.common.R
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.RxLoadingTransformer
import com.xd.intl.common.widget.XDCommonDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CommonTest : AccountTestBase() {

    @Test
    fun commonDialogShowsItsTextsAndRunsTheRightButton() {
        var rightClicked = false
        // With these arguments the left button is expected to be hidden, and the content's bold
        // markup is expected to show as plain text.
        XDCommonDialog.newInstance("Notice", "<b>Server</b> update", true, "", "OK",
            rightButtonClickFunc = { rightClicked = true }).show(activity.fragmentManager, XDCommonDialog.TAG)
        idle()
        val view = shown<XDCommonDialog>(XDCommonDialog.TAG)!!.view
        assertEquals("Notice", view.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        assertEquals("Server update", view.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_left_button).visibility)
        val right = view.findViewById<TextView>(R.id.tv_right_button)
        assertEquals("OK", right.text.toString())
        // One click on the right button must both run its function and dismiss the dialog.
        right.performClick()
        idle()
        assertTrue(rightClicked)
        assertNull(shown<XDCommonDialog>(XDCommonDialog.TAG))
    }

    @Test
    fun failedRequestGivesTheErrorBody() {
        // Only the next login is refused. It gets a 400 whose body carries code 40021, the message
        // and the data map, and onFailure receives the HTTP status plus an XDGError built from
        // that body.
        server.refuseNextLogin(40021, "email not verified", mapOf("email" to "p@example.org"))
        val result = Result<Int>()
        TDSGlobalAccountComponent.login(SignInToken(0, "device", null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(user: XDGUser) = result.onCallback(0, null)
                override fun onFailure(statusCode: Int, error: XDGError) = result.onCallback(statusCode, error)
            }))
        // Result holds a status as its value here: 0 on success, or the HTTP status, 400, on
        // failure.
        assertEquals(400, await(result).value)
        assertEquals(40021, result.error!!.code)
        assertEquals("email not verified", result.error!!.message)
        assertEquals("p@example.org", result.error!!.errorDataMap["email"])
    }

    @Test
    fun getUserGivesTheSavedUserOr36865() {
        assertEquals(36865, Result<XDGUser>().also { account.getUser(it) }.error!!.code)
        // A user saved through GlobalUserStore is what getUser then returns; before that, it fails
        // with 36865.
        GlobalUserStore.saveXDUser(Gson().fromJson("""{"id":"42","loginType":0}""", XDGUser::class.java))
        assertEquals("42", Result<XDGUser>().also { account.getUser(it) }.value!!.id)
    }

    @Test
    fun loadingShowsWhileTheStreamRuns() {
        val stream = PublishSubject.create<Int>()
        // The dialog must show once the stream is subscribed and hide on completion. A
        // PublishSubject lets the test choose when the stream completes.
        stream.compose(RxLoadingTransformer.newAutoLoadingTransformer(activity)).subscribe()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        stream.onComplete()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
