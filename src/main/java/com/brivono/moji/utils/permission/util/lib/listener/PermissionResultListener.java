/*
 * Callback that receives the outcome of a permission request, split into granted, denied and
 * never-ask-again items.
 */
package com.brivono.moji.utils.permission.util.lib.listener;

import com.brivono.moji.utils.permission.util.lib.PermissionItem;

import java.util.List;

/**
 * 权限回调
 */
public interface PermissionResultListener {
    void onResults(List<PermissionItem> permitteds, List<PermissionItem> denieds, List<PermissionItem> neverAskAgains);
}
