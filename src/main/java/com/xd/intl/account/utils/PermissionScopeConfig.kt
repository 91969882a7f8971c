package com.xd.intl.account.utils

/**
 * One scope of the TapTap sign-in: shown in the confirm dialog where [isSupportShowDescription],
 * changeable there where [isEnable].
 */
class PermissionScopeConfig(
    val permissionKey: String,
    val permissionDescription: String?,
    val isSupportShowDescription: Boolean,
    val isEnable: Boolean,
    var isSelected: Boolean
)
