package com.brivono.moji.dialog

import android.app.Activity
import android.content.Intent

class AddEmergencyContactDialog {
    interface ContactSelectListener {
        fun onContactSelected(phone: String?)
    }

    class AddEmergencyContactDialogHelper {
        fun setContactSelectListener(listener: ContactSelectListener) {}
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

        companion object {
            fun create(activity: Activity): AddEmergencyContactDialogHelper = AddEmergencyContactDialogHelper()
        }
    }
}
