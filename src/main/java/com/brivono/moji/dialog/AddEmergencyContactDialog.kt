package com.brivono.moji.dialog

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.widget.EditText
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.user.activity.SelectEmergencyContactActivity
import com.brivono.moji.utils.JumpUtils
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Asks for a new emergency contact: a typed phone number, or a friend picked on
 * SelectEmergencyContactActivity.
 */
class AddEmergencyContactDialog {
    interface ContactSelectListener {
        fun onContactSelected(phone: String?)
    }

    /**
     * One helper per activity. It holds the listener between showing the dialog and the friend
     * picker's result, which the activity hands back through handleActivityResult.
     */
    class AddEmergencyContactDialogHelper private constructor(activity: Activity) {
        /**
         * Weak, so a helper kept in the static map does not keep its activity alive.
         */
        private val activityRef = WeakReference(activity)
        private var listener: ContactSelectListener? = null

        /** Keeps the listener and shows the dialog. */
        fun setContactSelectListener(listener: ContactSelectListener) {
            // Stored before the activity checks, so a friend picker result still reaches this
            // listener even when no dialog is shown.
            this.listener = listener
            val activity = activityRef.get() ?: return
            if (activity.isFinishing) {
                return
            }
            // Inflated without a parent because the dialog supplies the container; the layout root
            // must be an EditText or the cast throws.
            val edit = activity.layoutInflater.inflate(R.layout.dialog_add_emergency_contact, null) as EditText
            AlertDialog.Builder(activity)
                .setTitle(R.string.add_emergency_contact_title)
                .setView(edit)
                .setNegativeButton(R.string.loader_cancel, null)
                .setNeutralButton(R.string.add_emergency_contact_friends) { _, _ ->
                    JumpUtils.jumpSelectEmergencyContactActivity(activity)
                }
                .setPositiveButton(R.string.loader_ok) { _, _ ->
                    val phone = edit.text.toString().trim()
                    // A blank entry only shows a toast. The button still closes the dialog, so the
                    // user has to open it again.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showToast(activity, activity.getString(R.string.add_emergency_contact_empty))
                    } else {
                        listener.onContactSelected(phone)
                    }
                }
                .show()
        }

        /** Passes the phone of the friend picked on SelectEmergencyContactActivity to the listener. */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Any other request or result code is ignored, so the listener hears only about a
            // completed pick.
            if (requestCode == SelectEmergencyContactActivity.SELECT_CONTACT_REQUEST_CODE
                && resultCode == SelectEmergencyContactActivity.SELECT_CONTACT_RESULT_CODE) {
                // A missing phone extra arrives as null, so listeners must check it themselves.
                listener?.onContactSelected(data?.getStringExtra("phone"))
            }
        }

        companion object {
            // The listener usually holds its activity, so the entry is also dropped when the
            // activity is destroyed; the weak keys cover activities without a lifecycle.
            private val helpers = WeakHashMap<Activity, AddEmergencyContactDialogHelper>()

            /** The helper of this activity, made on first use; shows nothing. */
            fun create(activity: Activity): AddEmergencyContactDialogHelper {
                // getOrPut runs this block only on first use, so each activity gets one helper and
                // one destroy observer.
                return helpers.getOrPut(activity) {
                    (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        fun onDestroy() {
                            helpers.remove(activity)
                        }
                    })
                    AddEmergencyContactDialogHelper(activity)
                }
            }
        }
    }
}
