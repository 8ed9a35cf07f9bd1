/*
 * Keeps at most one loading dialog in current. show replaces it, showToast turns it into a result,
 * and dismiss closes and forgets it. The confirm, privacy and text dialogs are built fresh on each
 * call and are not tracked.
 */
package com.brivono.moji.utils

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R

/**
 * The app's loading, result and confirm dialogs.
 */
object Loader {
    /**
     * Shared by every activity, since Loader is an object; when nothing is showing, showToast does
     * nothing.
     */
    private var current: LoadingDialog? = null

    fun show(activity: Activity, msg: String) {
        // Closes any earlier loading dialog first, so only one is ever tracked.
        current?.dismiss()
        current = LoadingDialog.show(activity, msg)
    }

    fun showToast(isSucc: Boolean, msg: String, duration: Int) {
        current?.showResult(isSucc, msg, duration)
    }

    fun dismiss() {
        current?.dismiss()
        // Cleared, so that a later showToast has no dialog to act on.
        current = null
    }

    /** Asks before deleting; OK runs the listener. */
    fun showConfirm(activity: Activity, listener: View.OnClickListener) {
        // Cancel only closes the dialog. OK calls the listener with a null view, so the listener
        // must not use its argument.
        AlertDialog.Builder(activity)
            .setMessage(R.string.loader_confirm_delete)
            .setNegativeButton(R.string.loader_cancel, null)
            .setPositiveButton(R.string.loader_ok) { _, _ -> listener.onClick(null) }
            .show()
    }

    /** The privacy agreement: agree runs the listener, disagree closes the screen. */
    fun showConfirmDialog(activity: Activity, listener: View.OnClickListener) {
        // Not cancelable, so the dialog stays up until one button is chosen. Disagree finishes the
        // given activity.
        AlertDialog.Builder(activity)
            .setTitle(R.string.loader_privacy_title)
            .setMessage(R.string.loader_privacy_text)
            .setCancelable(false)
            .setNegativeButton(R.string.loader_disagree) { _, _ -> activity.finish() }
            .setPositiveButton(R.string.loader_agree) { _, _ -> listener.onClick(null) }
            .show()
    }

    fun showTextDialog(activity: Activity, text: String?, listener: View.OnClickListener) {
        // The dialog stays cancelable, so back or an outside tap closes it without calling the
        // listener.
        AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(R.string.loader_ok) { _, _ -> listener.onClick(null) }
            .show()
    }

    /** Tells that the terminal has no track in the chosen time window. */
    fun showNoTrack(activity: Activity, terminalName: String) {
        ToastUtils.showToast(activity, activity.getString(R.string.loader_track_empty))
    }
}
