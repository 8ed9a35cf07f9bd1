/*
 * One shared instance keeps pending, a map from request code to the asking activity and its
 * listener. request stores that pair before asking the system. onRequestPermissionsResult removes
 * the pair and sorts the answer into three lists. A result with no pending entry is ignored, and
 * reusing a code before its answer arrives replaces the earlier listener.
 */
package com.brivono.moji.utils.permission.util.lib

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.brivono.moji.utils.permission.util.lib.listener.PermissionResultListener

/**
 * Requests runtime permissions and hands the answer, split into granted, denied and denied for
 * good, to the listener of that request. The activity forwards onRequestPermissionsResult here.
 */
class PermissionManager private constructor() {
    /**
     * An entry lives from request until its result arrives.
     */
    private val pending = HashMap<Int, Pair<Activity, PermissionResultListener>>()

    fun request(activity: Activity, requestCode: Int, listener: PermissionResultListener, vararg permissions: String) {
        pending[requestCode] = Pair(activity, listener)
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // remove means each request's answer reaches its listener once; a second result for the
        // same code returns here.
        val (activity, listener) = pending.remove(requestCode) ?: return
        val granted = ArrayList<PermissionItem>()
        val denied = ArrayList<PermissionItem>()
        val neverAskAgain = ArrayList<PermissionItem>()
        // grantResults is read at the same index as permissions.
        for (i in permissions.indices) {
            val item = PermissionItem(permissions[i])
            when {
                grantResults[i] == PackageManager.PERMISSION_GRANTED -> granted.add(item)
                // A denied permission whose rationale the system still offers can be asked again.
                // One without a rationale is counted as denied for good.
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) -> denied.add(item)
                else -> neverAskAgain.add(item)
            }
        }
        listener.onResults(granted, denied, neverAskAgain)
    }

    companion object {
        /**
         * Created eagerly with the class, so getInstance always returns this same object.
         */
        private val INSTANCE = PermissionManager()

        fun getInstance(): PermissionManager = INSTANCE
    }
}
