package com.brivono.moji.utils.permission.util.lib

/**
 * One runtime permission, by its manifest name.
 */
class PermissionItem(val permission: String)
