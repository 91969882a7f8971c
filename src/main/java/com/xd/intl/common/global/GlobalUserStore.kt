/*
 * Persists the user and its access token as Gson JSON strings in one private SharedPreferences
 * file, and parses them again on every read. Saving a user also stores its token under the
 * separate key that getAccessToken reads. logout removes both keys in one edit.
 */
package com.xd.intl.common.global

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.LifeUtil

/**
 * The logged-in user and its access token, kept in SharedPreferences.
 */
object GlobalUserStore {
    private const val KEY_USER = "xd_user"
    private const val KEY_ACCESS_TOKEN = "xd_access_token"
    private val gson = Gson()

    /**
     * Throws NullPointerException until LifeUtil.init has run.
     */
    private fun prefs(): SharedPreferences =
        LifeUtil.getApp()!!.getSharedPreferences("xdg_user_store", Context.MODE_PRIVATE)

    fun getCurrentXDUser(): XDGUser? =
        prefs().getString(KEY_USER, null)?.let { gson.fromJson(it, XDGUser::class.java) }

    fun saveXDUser(user: XDGUser) {
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply()
        // A user with a null token leaves any previously stored token in place.
        user.accessToken?.let { saveAccessToken(it) }
    }

    fun getAccessToken(): XDAccessToken? =
        prefs().getString(KEY_ACCESS_TOKEN, null)?.let { gson.fromJson(it, XDAccessToken::class.java) }

    fun saveAccessToken(token: XDAccessToken) {
        prefs().edit().putString(KEY_ACCESS_TOKEN, gson.toJson(token)).apply()
    }

    fun logout() {
        prefs().edit().remove(KEY_USER).remove(KEY_ACCESS_TOKEN).apply()
    }
}
