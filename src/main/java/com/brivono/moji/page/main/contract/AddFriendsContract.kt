/*
 * Pairs the presenter calls that add or look up a user by phone number with the view callbacks
 * that report each outcome.
 */
package com.brivono.moji.page.main.contract

import com.brivono.cms.net.model.mylove.FindUserEntity

class AddFriendsContract{

    interface Presenter {

        fun addFriends(phone:String)
        fun findUser(phone:String)

    }

    interface View  {

        fun addFriendsSuc()

        fun addFriendsFail()

        fun findSuc(result: FindUserEntity?)
    }
}
