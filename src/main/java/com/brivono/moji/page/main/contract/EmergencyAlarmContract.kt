package com.brivono.moji.page.main.contract

class EmergencyAlarmContract {

    interface Presenter {
        fun sendEmergencyPhone()
        fun addEmergency(phone: String)
    }

    /**
     * sendEmergencyCodeFail is kept apart from sendEmergencyFail so the no-contact case can lead
     * somewhere else.
     */
    interface View {
        fun sendEmergencySuc()
        fun sendEmergencyFail()

        /** The server's code "110": the user has no emergency contact yet. */
        fun sendEmergencyCodeFail()
        fun addEmergencySuc()
        fun addEmergencyFail(msg: String)
    }
}
