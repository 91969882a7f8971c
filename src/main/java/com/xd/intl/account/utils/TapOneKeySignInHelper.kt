package com.xd.intl.account.utils

import com.xd.intl.common.utils.Res

object TapOneKeySignInHelper {
    /**
     * The scopes that the TapTap sign-in asks for, new each time: the profile is shown and fixed,
     * the friends list is shown and changeable, the compliance scope is hidden and always sent.
     */
    @JvmStatic
    fun getPermissionScopeConfigList(): List<PermissionScopeConfig> = listOf(
        PermissionScopeConfig("public_profile", Res.getStringValue(null, "xd_acc_permission_public_profile"), true, false, true),
        PermissionScopeConfig("user_friends", Res.getStringValue(null, "xd_acc_permission_user_friends"), true, true, true),
        PermissionScopeConfig("compliance", null, false, false, true)
    )
}
