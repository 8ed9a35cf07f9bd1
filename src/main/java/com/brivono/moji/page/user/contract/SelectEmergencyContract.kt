/*
 * Pairs a view that takes a friend list, possibly null, with its loader.
 */
package com.brivono.moji.page.user.contract

import com.brivono.cms.net.model.FriendEntity

class SelectEmergencyContract {
    interface View {
        fun updateFriendView(result: List<FriendEntity>?)
    }
    interface Presenter {
        fun getFriendList()
    }
}
