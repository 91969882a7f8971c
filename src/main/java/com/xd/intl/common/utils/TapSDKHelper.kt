/*
 * Looks the TDSUser class up by name before calling its logout. Without that class on the
 * classpath, the logout is skipped.
 */
package com.xd.intl.common.utils

import com.tapsdk.bootstrap.account.TDSUser

object TapSDKHelper {
    @JvmStatic
    fun hasTDSUserClz(): Boolean = try {
        Class.forName("com.tapsdk.bootstrap.account.TDSUser")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    @JvmStatic
    fun tdsUserLogout() {
        if (hasTDSUserClz()) TDSUser.logOut()
    }
}
