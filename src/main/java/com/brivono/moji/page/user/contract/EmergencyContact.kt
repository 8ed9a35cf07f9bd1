/*
 * Declares the emergency contact requests (the list, an add by phone, a delete by id) and the
 * view's answers: a new list, a failed fetch, added, deleted.
 */
package com.brivono.moji.page.user.contract

import com.brivono.cms.net.model.mylove.EmergencyContactEntity

class EmergencyContact {
    interface View {
        fun upDateView(result: MutableList<EmergencyContactEntity>)
        fun upDateViewFail()
        fun onAdd()
        fun onDelete()
    }

    interface Presenter {
        fun emergencyList()
        fun addEmergency(phone: String)
        fun deleteEmergency(id: String)
    }
}
